"""Stand-in for the backend's shop endpoints (API.md 1.2, 1.3 and the shop coupon of 1.7): shop lists (nearby, by
category, search, favourites), shop detail, categories and areas, favourites, comments of shops and parties, the
claim of a shop coupon, and the web pages of a shop and of a coupon or sale item (cut_wap.php, also for the
discounts area's "sales").

db keys of this area (seed/shops.json):
  "shop_areas":    [{id, name}]; id "0" = all areas (sort_api.php?type=1).
  "shop_classes":  [{id, name, parent}]; parent "0" = top level. Ids are unique over both levels.
  "shops":         [{id, name, class_id (a sub-category, or "" = none), area_id, address, x (longitude), y (latitude),
                   mark (stars), tel, intro, pv (visits), pv2 (sold), picurl, picsurl [], wapurl (absolute or "")}];
                   x = y = 1 means "no coordinates" (the client's convention).
  "shop_products": [{id, shop_id, name, intro, more, picsurl [] (at least one)}].
  "shop_coupons":  [{cid, shop_id, title, intro, img, stock, cut}].
  "comments":      [{id, type ("1" shop, "2" party), fid, uid, text, pic (relative or ""), mark (float text), time}];
                   shared with the parties area, which seeds its own type "2" comments here.
  "favourites":    {uid: [shop ids, newest first]}.
  "my_coupons":    coupons claimed with cut_shop.php (the discounts area adds its own), in the shape of a
                   cut_user_api.php row plus "owner" (the uid that claimed it): {owner, title, img, text, time, hash,
                   cut, qudao, qudao_id, wap, status, uid (the shop id), flagx, cid}.
"""
import html
import math
import random
import time
from server import route, db, page, find_user, files, Raw

NONE = ("", "null", "0", None)


def shop(sid):
    return next((s for s in db["shops"] if s["id"] == sid), None)


def klass(cid):
    return next((c for c in db["shop_classes"] if c["id"] == cid), None)


def area(aid):
    return next((a for a in db["shop_areas"] if a["id"] == aid), None)


def has_coords(s):
    return not (s["x"] == 1 or s["y"] == 1)


def position(req):
    try:
        x, y = float(req.q.get("x", "0")), float(req.q.get("y", "0"))
    except ValueError:
        return None
    return None if x == 0 and y == 0 else (x, y)


def km(s, pos):
    """Great-circle distance in km from pos (longitude, latitude), or None when either end has no position."""
    if pos is None or not has_coords(s):
        return None
    lon1, lat1, lon2, lat2 = map(math.radians, (pos[0], pos[1], s["x"], s["y"]))
    a = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lon2 - lon1) / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def dist_text(d):
    return "--" if d is None else "%.1f" % d


def comments_of(typ, fid):
    cs = [c for c in db["comments"] if c["type"] == typ and c["fid"] == fid]
    return sorted(cs, key=lambda c: (c["time"], int(c["id"])), reverse=True)


def stars(s):
    """The shop's stars: the rounded mean of its rated comments, else the seed's mark."""
    rated = [float(c["mark"]) for c in comments_of("1", s["id"]) if float(c["mark"]) > 0]
    return int(sum(rated) / len(rated) + 0.5) if rated else s["mark"]


def class_name(s):
    c = klass(s["class_id"])
    return c["name"] if c else "null"


def row(s, pos):
    a = area(s["area_id"])
    return {"id": s["id"], "picurl": s["picurl"], "address": s["address"], "name": s["name"],
            "distance": dist_text(km(s, pos)), "area": a["name"] if a else "", "class": class_name(s),
            "mark": stars(s)}


def in_class(s, cid):
    c = klass(s["class_id"])
    return c is not None and (c["id"] == cid or c["parent"] == cid)


def ordered(shops, order, pos):
    if order == "2" and pos is not None:
        far = float("inf")
        return sorted(shops, key=lambda s: (km(s, pos) if km(s, pos) is not None else far))
    if order == "3":
        return sorted(shops, key=lambda s: -stars(s))
    return list(shops)


@route("unit_api.php")
def unit_list(req):
    cid, aid = req.q.get("class_id"), req.q.get("area_id")
    shops = [s for s in db["shops"] if (cid in NONE or in_class(s, cid)) and (aid in NONE or s["area_id"] == aid)]
    pos = position(req)
    return [row(s, pos) for s in page(ordered(shops, req.q.get("order"), pos), req.q.get("p"))]


@route("unit_seek_api.php")
def unit_seek(req):
    kw = req.q.get("keyword", "").strip()
    pos = position(req)
    return [row(s, pos) for s in page([s for s in db["shops"] if kw in s["name"]], req.q.get("p"))]


@route("unit_user_api.php")
def unit_user(req):
    uid = req.q.get("uid", "")
    if find_user(uid) is None:
        return []
    pos = position(req)
    shops = [shop(sid) for sid in db["favourites"].get(uid, []) if shop(sid)]
    return [row(s, pos) for s in page(shops, req.q.get("p"))]


@route("unit_go_api.php")
def unit_go(req):
    uid, sid = req.q.get("uid", ""), req.q.get("sid", "")
    if find_user(uid) is None or shop(sid) is None:
        return {"ret": "2", "msg": "用户或商家不存在"}
    favs = db["favourites"].setdefault(uid, [])
    if sid in favs:
        favs.remove(sid)
        return {"ret": "1"}
    favs.insert(0, sid)
    return {"ret": "0"}


@route("unit_api_detail.php")
def unit_detail(req):
    s = shop(req.q.get("id"))
    if s is None:
        return []
    s["pv"] += 1
    a = area(s["area_id"])
    cs = comments_of("1", s["id"])
    last = cs[0] if cs else None
    u = find_user(last["uid"]) if last else None
    return {"picurl": s["picurl"], "pv": str(s["pv"]), "pv2": str(s["pv2"]), "name": s["name"],
            "area": a["name"] if a else "", "class": class_name(s), "tel": s["tel"], "address": s["address"],
            "intro": s["intro"], "distance": dist_text(km(s, position(req))), "mark": stars(s),
            "unit_item": [{"picsurl": p["picsurl"], "id": p["id"], "name": p["name"], "intro": p["intro"],
                           "more": p["more"]} for p in db["shop_products"] if p["shop_id"] == s["id"]],
            "shoplist": [{"cid": c["cid"], "title": c["title"], "intro": c["intro"], "img": c["img"]}
                         for c in db["shop_coupons"] if c["shop_id"] == s["id"]],
            "x": str(s["x"]), "y": s["y"], "picsurl": s["picsurl"], "wapurl": s["wapurl"],
            "last_comment_name": (u["name"] if u else "") if last else "",
            "last_comment_text": last["text"] if last else "", "comment_nums": len(cs),
            "last_comment_head": (u["face"] if u else "") if last else ""}


@route("unit_class_api.php")
def unit_classes(req):
    tops = [c for c in db["shop_classes"] if c["parent"] == "0"]
    tree = [{"id": "0", "name": "全部分类", "subclass": []}]
    for t in tops:
        subs = [{"id": c["id"], "name": c["name"]} for c in db["shop_classes"] if c["parent"] == t["id"]]
        tree.append({"id": t["id"], "name": t["name"], "subclass": [{"id": t["id"], "name": "全部" + t["name"]}] + subs})
    return tree


@route("sort_api.php")
def sort_list(req):
    if req.q.get("type") == "1":
        return [{"id": a["id"], "name": a["name"]} for a in db["shop_areas"]]
    cid = req.q.get("class_id")
    if cid in NONE:
        out = [{"id": "0", "name": "全部分类"}]
        for t in [c for c in db["shop_classes"] if c["parent"] == "0"]:
            out.append({"id": t["id"], "name": t["name"]})
            out += [{"id": c["id"], "name": "－－" + c["name"]} for c in db["shop_classes"] if c["parent"] == t["id"]]
        return out
    return [{"id": c["id"], "name": c["name"]} for c in db["shop_classes"] if c["parent"] == cid]


@route("comment_list_api.php")
def comment_list(req):
    cs = comments_of(req.q.get("type", ""), req.q.get("fid", ""))
    out = []
    for c in page(cs, req.q.get("p")):
        u = find_user(c["uid"]) or {}
        out.append({"name": u.get("name", ""), "userhead": u.get("face", ""), "text": c["text"], "pic": c["pic"],
                    "time": c["time"], "mark": c["mark"], "id": c["id"], "comment_nums": len(cs)})
    return out


@route("comment_post_api.php")
def comment_post(req):
    q = req.q
    typ, fid, text = q.get("type", ""), q.get("fid", ""), q.get("text", "").strip()
    if find_user(q.get("uid")) is None:
        return {"ret": 2, "msg": "请先登录"}
    if typ not in ("1", "2") or (typ == "1" and shop(fid) is None) or fid in NONE:
        return {"ret": 0, "msg": "评论对象不存在"}
    if not text:
        return {"ret": 0, "msg": "评论不能为空"}
    try:
        mark = float(q.get("mark", "0"))
    except ValueError:
        mark = 0.0
    cid = str(max([int(c["id"]) for c in db["comments"]] + [0]) + 1)
    pic = ""
    if "img" in req.files and req.files["img"][1]:
        pic = "upload/comment_%s.jpg" % cid
        files[pic] = Raw(req.files["img"][1], "image/jpeg")
    db["comments"].append({"id": cid, "type": typ, "fid": fid, "uid": q["uid"], "text": text, "pic": pic,
                           "mark": str(min(max(mark, 0.0), 5.0)), "time": time.strftime("%Y-%m-%d %H:%M")})
    return {"ret": 1, "msg": "评论成功"}


@route("cut_shop.php")
def claim_coupon(req):
    uid, cid = req.q.get("uid", ""), req.q.get("cid", "")
    if find_user(uid) is None:
        return {"msg": "请先登录后再领取"}
    c = next((c for c in db["shop_coupons"] if c["cid"] == cid), None)
    if c is None:
        return {"msg": "优惠券不存在"}
    if any(m["owner"] == uid and m.get("cid") == cid and m["qudao_id"] == "1" for m in db["my_coupons"]):
        return {"msg": "您已经领取过这张优惠券"}
    if c["stock"] <= 0:
        return {"msg": "优惠券已经领完了"}
    c["stock"] -= 1
    s = shop(c["shop_id"])
    db["my_coupons"].insert(0, {"owner": uid, "cid": cid, "title": c["title"], "img": c["img"], "text": c["intro"],
                                "time": time.strftime("%Y-%m-%d"), "hash": "%08d" % random.randrange(10 ** 8),
                                "cut": c["cut"], "qudao": s["name"], "qudao_id": "1", "wap": "", "status": "未使用",
                                "uid": s["id"], "flagx": 0})
    return {"msg": "领取成功，请在我的优惠券中查看"}


def web_page(title, body):
    return "<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (
        html.escape(title), html.escape(title), body)


@route("cut_wap.php")
def coupon_page(req):
    c = next((c for c in db["shop_coupons"] if c["cid"] == req.q.get("id")), None)
    d = next((d for d in db.get("sales", []) if d["cid"] == req.q.get("id")), None)  # sale item (discounts.py)
    if c is None and d is not None:
        return web_page(d["title"], "<p>%s</p><p>商家：%s</p><p>抢购价：￥%s（原价￥%s），剩余%d件</p>" % (html.escape(
            d["text"]), html.escape((shop(d["uid"]) or {"name": "平台自营"})["name"]), d["cut"], d["cut2"], d["num1"]))
    if c is None:
        return web_page("优惠券", "<p>优惠券不存在</p>")
    s = shop(c["shop_id"])
    return web_page(c["title"], "<p>%s</p><p>商家：%s</p><p>剩余：%d张</p>" % (
        html.escape(c["intro"]), html.escape(s["name"]), c["stock"]))


@route("unit_wap.php")
def shop_page(req):
    s = shop(req.q.get("id"))
    if s is None:
        return web_page("商家", "<p>商家不存在</p>")
    return web_page(s["name"], "<p>%s</p><p>地址：%s</p><p>电话：%s</p>" % (
        html.escape(s["intro"]), html.escape(s["address"]), html.escape(s["tel"])))
