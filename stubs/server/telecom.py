"""Stand-in for the backend's telecom endpoints (API.md 1.8): the points mall (categories, rewards, the reward's page,
SMS code and redemption requests) and the telecom event (the current round's apps, their download files, sign-ups),
plus the operator's back office (dianxin_admin.php: the round running now and its sign-ups; a=next publishes the
next round).

db keys of this area (seed/telecom.json):
  "tele_classes": [{id, name, subclass [{id, name}]}] category tree (cut_class_api.php); row 0 is "全部".
  "tele_items":   [{cid, class (sub-category id), title, img (relative), text, cut (points), time (expiry), kuaidi
                  0/1 (1 = shipped, needs courier name and address)}]; the reward's page is dianxinjf_wap.php?id=cid.
  "tele_sms":     {mobile: code} codes sent (server.sms) for a redemption and not used yet.
  "tele_redeems": [{id, uid, cid, title, cut, tel, name, address, status, time}] redemption requests, oldest first.
  "tele_rounds":  [{ver, title, info, apps [{name, icon (relative), file (relative; served as a small .apk)}]}].
  "tele_round":   index in tele_rounds of the round running now (dianxin_admin.php?a=next moves it on).
  "tele_signups": [{ver, tel}] event sign-ups, one per phone and round.
"""
import html
import io
import random
import time
import zipfile
from server import route, db, page, files, Raw, sms

BASE = "http://www.appserver.example/o2o/"
# 积分范围 (TelePointActivity.getOrder): range id -> (lowest, highest) points
RANGES = {"1": (1, 3000), "2": (3001, 4000), "3": (4001, 5000), "4": (5001, 10 ** 9)}


def apk(name):
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w") as z:
        z.writestr("assets/about.txt", "%s\n" % name)
    return Raw(out.getvalue(), "application/vnd.android.package-archive")


for r in db["tele_rounds"]:
    for a in r["apps"]:
        files[a["file"]] = apk(a["name"])


def parent_of(sub):
    return next((c["id"] for c in db["tele_classes"] for s in c["subclass"] if s["id"] == sub), None)


@route("cut_class_api.php")
def tele_classes(req):
    return db["tele_classes"]


@route("dianxinjf_list_api.php")
def tele_items(req):
    lo, hi = RANGES.get(req.q.get("range", ""), (0, 10 ** 9))
    cls = req.q.get("id", "")
    items = [i for i in db["tele_items"] if lo <= int(i["cut"]) <= hi
             and (cls in ("", "0", "null") or cls in (i["class"], parent_of(i["class"])))]
    return [{"title": i["title"], "img": i["img"], "text": i["text"], "cut": i["cut"], "time": i["time"],
             "cid": i["cid"], "wap": "dianxinjf_wap.php?id=" + i["cid"], "kuaidi": i["kuaidi"]}
            for i in page(items, req.q.get("p"))]


@route("dianxinjf_wap.php")
def tele_item_page(req):
    i = next((i for i in db["tele_items"] if i["cid"] == req.q.get("id")), None)
    if i is None:
        return "<html><head><meta charset=\"utf-8\"><title>礼品不存在</title></head><body></body></html>"
    how = "兑换后由快递寄出，请填写收件人和地址。" if i["kuaidi"] else "兑换后发放到兑换手机号。"
    return ("<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3><p>%s</p>"
            "<p>所需积分：%s</p><p>有效期：%s</p><p>%s</p></body></html>"
            % tuple(html.escape(s) for s in (i["title"], i["title"], i["text"], i["cut"], i["time"], how)))


@route("dianxinjf_getcode.php")
def tele_code(req):
    tel = req.q.get("tel", "")
    if len(tel) < 11:
        return {"msg": "手机号码不正确"}
    sms(tel, db["tele_sms"].setdefault(tel, "%04d" % random.randint(0, 9999)))
    return {"msg": "验证码已发送至%s" % tel}


@route("dianxinjf_api.php")
def tele_redeem(req):
    q = req.q
    tel, code = q.get("tel", ""), q.get("code", "")
    i = next((i for i in db["tele_items"] if i["cid"] == q.get("cid")), None)
    if i is None or not code or db["tele_sms"].get(tel) != code:
        return {"ret": 1}
    del db["tele_sms"][tel]
    db["tele_redeems"].append({"id": str(len(db["tele_redeems"]) + 1), "uid": q.get("uid", ""), "cid": i["cid"],
                               "title": i["title"], "cut": i["cut"], "tel": tel, "name": q.get("name", ""),
                               "address": q.get("address", ""), "status": "待验证",
                               "time": time.strftime("%Y-%m-%d %H:%M")})
    return {"ret": 0}


def current():
    return db["tele_rounds"][db["tele_round"]]


@route("dianxin.php")
def tele_event(req):
    r = current()
    return [{"icon": BASE + a["icon"], "name": a["name"], "info": r["info"], "title": r["title"],
             "url": BASE + a["file"], "ver": r["ver"]} for a in r["apps"]]


@route("dianxin_get.php")
def tele_signup(req):
    s = {"ver": int(req.q.get("ver", "0")), "tel": req.q.get("tel", "")}
    if s not in db["tele_signups"]:
        db["tele_signups"].append(s)
    return {"ret": 1}


@route("dianxin_admin.php")
def tele_publish(req):
    """The back office: a=next publishes the next round of the event (the last one stays); it shows the round
    running now and the sign-ups."""
    if req.q.get("a") == "next":
        db["tele_round"] = min(db["tele_round"] + 1, len(db["tele_rounds"]) - 1)
    return {"ver": current()["ver"], "signups": db["tele_signups"]}
