"""Stand-in for the backend's discount and flash-sale endpoints (API.md 1.7): the list of discounts / sale items
(cut_list_api23.php, read by both the discount list and the flash-sale shop), an item's detail (cut_detail_api.php),
claiming a discount as a coupon (cut_go_api.php), placing an order (cut_buy_api.php), my coupons (cut_user_api.php),
my orders (cut_user_shop_api.php) and the page of a coupon that came through the partner channel (cut_user_wap.php).
An item's own page (cut_wap.php) is answered by shops.py, which looks in "sales" too.

db keys of this area (seed/discounts.json):
  "sales":      [{cid, uid (the store id, as in shops.json; "" = no store), title, img, text, cut (price), cut2 (old
                price), num1 (stock, int), shoptype ("0" virtual goods with a code, "1" shipped), num (discounts
                claimed, int), start, end}]; start / end are seconds from the server's start (null = no limit) and
                are turned into clock times on load. Items whose end has passed are no longer listed.
  "cut_orders": [{id, x (serial), owner (uid), cid, num, total, kuaidi2 (name), tel, address, note, info (status),
                ali, alino, kuaidi3 (courier), code (coupon code of virtual goods or ""), time}], newest first.
  "my_coupons": the shops area's list (rows of cut_user_api.php plus "owner"); cut_go_api.php adds to it, and
                this seed adds a few rows, among them a partner-channel one (qudao_id "2", wap).
"""
import html
import random
import time
from decimal import Decimal, InvalidOperation
from server import route, db, page, find_user

T0 = time.time()
for _s in db.get("sales", []):
    _s["start"] = None if _s["start"] is None else T0 + _s["start"]
    _s["end"] = None if _s["end"] is None else T0 + _s["end"]


def sale(cid):
    return next((s for s in db["sales"] if s["cid"] == cid), None)


def store_name(sid):
    s = next((s for s in db.get("shops", []) if s["id"] == sid), None)
    return s["name"] if s else "平台自营"


def signed_in(req):
    u = find_user(req.q.get("uid", ""))
    return u is not None and u["userhash"] == req.q.get("hash")


def state(s, now):
    """btype and btime of the list: 1 not started (seconds to the start), 2 on sale with an end (seconds to the
    end), 0 on sale without an end; None once the end has passed."""
    if s["end"] is not None and s["end"] <= now:
        return None
    if s["start"] is not None and s["start"] > now:
        return "1", int(s["start"] - now)
    if s["end"] is not None:
        return "2", int(s["end"] - now)
    return "0", 0


def valid_text(s):
    return "长期有效" if s["end"] is None else "截止 " + time.strftime("%m-%d %H:%M", time.localtime(s["end"]))


def code():
    return "%08d" % random.randrange(10 ** 8)


@route("cut_list_api23.php")
def sale_list(req):
    now, rows = time.time(), []
    for s in db["sales"]:
        st = state(s, now)
        if st is None:
            continue
        rows.append({"cid": s["cid"], "uid": s["uid"], "title": s["title"], "img": s["img"], "text": s["text"],
                     "time": valid_text(s), "num": s["num"], "num1": str(s["num1"]), "cut": s["cut"],
                     "cut2": s["cut2"], "shoptype": s["shoptype"], "btype": st[0], "btime": str(st[1])})
    return page(rows, req.q.get("p"))


@route("cut_detail_api.php")
def sale_detail(req):
    s = sale(req.q.get("cid", ""))
    if s is None:
        return []
    base = "http://%s%s" % (req.host or "www.appserver.example", req.path.rsplit("/", 1)[0])
    return {"cid": s["cid"], "img": s["img"], "wap": base + "/cut_wap.php?id=" + s["cid"], "title": s["title"],
            "cut": s["cut"], "cut2": s["cut2"], "text": s["text"], "shoptype": s["shoptype"]}


@route("cut_go_api.php")
def claim_discount(req):
    uid = req.q.get("uid", "")
    if find_user(uid) is None:
        return {"msg": "请先登录后再领取"}
    s = sale(req.q.get("cid", ""))
    if s is None or state(s, time.time()) is None:
        return {"msg": "该优惠已结束"}
    if any(m["owner"] == uid and m.get("cid") == s["cid"] for m in db["my_coupons"]):
        return {"msg": "您已经领取过该优惠，请在我的优惠券中查看"}
    s["num"] += 1
    c = code()
    db["my_coupons"].insert(0, {"owner": uid, "cid": s["cid"], "title": s["title"], "img": s["img"],
                                "text": s["text"], "time": valid_text(s), "hash": c, "cut": "抢购价￥" + s["cut"],
                                "qudao": store_name(s["uid"]), "qudao_id": "1", "wap": "", "status": "未使用",
                                "uid": s["uid"], "flagx": 0})
    return {"msg": "优惠码：%s，到店出示即可使用" % c}


def answer(ret, msg, x=""):
    return {"ret": ret, "msg": msg, "x": x}


@route("cut_buy_api.php")
def buy(req):
    q = req.q
    uid = q.get("uid", "")
    if find_user(uid) is None:
        return answer(2, "请先登录后再抢购")
    s = sale(q.get("cid", ""))
    if s is None:
        return answer(2, "商品不存在")
    st = state(s, time.time())
    if st is None:
        return answer(2, "抢购已结束")
    if st[0] == "1":
        return answer(0, "抢购尚未开始")
    try:
        n = int(q.get("num", ""))
    except ValueError:
        n = 0
    if n < 1:
        return answer(0, "请填写数量")
    if n > s["num1"]:
        return answer(0, "库存不足，仅剩%d件" % s["num1"])
    if s["shoptype"] != "0" and (not q.get("name") or not q.get("address") or len(q.get("tel", "")) < 11):
        return answer(0, "请填写完整的收货信息")
    try:
        total = Decimal(s["cut"]) * n
    except InvalidOperation:
        return answer(0, "价格有误")
    s["num1"] -= n
    oid = str(max([int(o["id"]) for o in db["cut_orders"]] + [0]) + 1)
    x = time.strftime("QX%Y%m%d") + oid.zfill(4)
    virtual = s["shoptype"] == "0"
    db["cut_orders"].insert(0, {"id": oid, "x": x, "owner": uid, "cid": s["cid"], "num": str(n),
                                "total": format(total.normalize(), "f"),
                                "kuaidi2": q.get("name", ""), "tel": q.get("tel", ""), "address": q.get("address", ""),
                                "note": q.get("note", ""), "info": "待付款", "ali": "", "alino": "",
                                "kuaidi3": "" if virtual else "未发货", "code": code() if virtual else "",
                                "time": time.strftime("%Y-%m-%d %H:%M")})
    return answer(1, "下单成功，请尽快付款", x)


@route("cut_user_shop_api.php")
def my_orders(req):
    if not signed_in(req):
        return []
    rows = []
    for o in db["cut_orders"]:
        if o["owner"] != req.q.get("uid"):
            continue
        s = sale(o["cid"])
        row = {"id": o["x"], "title": s["title"], "img": s["img"], "text": s["text"], "time": o["time"],
               "hash": o["code"], "cut": s["cut"], "ali": o["ali"], "num": o["num"], "total": o["total"],
               "alino": o["alino"], "kuaidi2": o["kuaidi2"], "kuaidi3": o["kuaidi3"], "tel": o["tel"],
               "note": o["note"], "type": s["shoptype"], "info": o["info"]}
        if o["code"]:
            row["code"] = o["code"]
        rows.append(row)
    return page(rows, req.q.get("p"))


@route("cut_user_api.php")
def my_coupons(req):
    if not signed_in(req):
        return []
    keys = ("title", "img", "text", "time", "hash", "cut", "qudao", "wap", "qudao_id", "status", "uid", "flagx")
    rows = [{k: m[k] for k in keys} for m in db["my_coupons"] if m["owner"] == req.q.get("uid")]
    return page(rows, req.q.get("p"))


@route("cut_user_wap.php")
def partner_coupon_page(req):
    m = next((m for m in db["my_coupons"] if m["hash"] == req.q.get("hash")), None)
    if m is None:
        return "<html><head><meta charset=\"utf-8\"><title>优惠券</title></head><body>优惠券不存在</body></html>"
    return ("<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3><p>%s</p>"
            "<p>兑换码：%s</p><p>%s</p></body></html>") % tuple(
        html.escape(v) for v in (m["title"], m["title"], m["text"], m["hash"], m["time"]))
