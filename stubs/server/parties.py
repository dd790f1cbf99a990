"""Stand-in for the backend's party endpoints (API.md 1.4 and the party banner of 1.5): party lists (all / charity),
a user's parties, party detail, proposing a party, the people who joined, the party banner, the party web page and
the party site's home page (www.partyapp.example).
Party comments (type "2") go through the shops area's comment_list_api / comment_post_api (db "comments").

db keys of this area (seed/parties.json):
  "parties":  [{id, type ("0" ordinary, "1" charity 公益), name, name2 (one-line description), intro, address,
              time (yyyyMMdd), uid (starter), x, y, picurl (relative or ""), picsurl [relative; [""] = no picture],
              wapurl (absolute or ""), istoupiao ("1" = a vote), state ("approved" / "pending"), goers [uids]}].
  "ads":      slot "huodong" = the party banner (ad_huodong_api.php).
  "comments": the parties' seed comments, type "2", fid = party id (the shops area's key and fields).

Review: a proposed party (party_post_api.php) is stored with state "pending" and shows in no list but its starter's
"my parties" (as not started yet). It is approved by a reviewer's call, standing in for the backend's review
console: GET party_review_api.php lists the pending parties; GET party_review_api.php?id=<pid> approves one, and
from then on it shows in the lists (newest first, so at their top).
A party counts as started (uname "1" in "my parties") once it is approved and its date has come.
Lists: type "1" = charity parties, any other type = all approved parties; 10 a page, attendees 5 a page.
"""
import html
import time
from server import route, db, page, find_user, files, Raw

NONE = ("", "null", "0", None)


def party(pid):
    return next((p for p in db["parties"] if p["id"] == pid), None)


def newest(ps):
    return sorted(ps, key=lambda p: int(p["id"]), reverse=True)


def started(p):
    return p["state"] == "approved" and p["time"] <= time.strftime("%Y%m%d")


def shown_time(t):
    return "%s-%s-%s" % (t[:4], t[4:6], t[6:8])


def row(p, uname):
    u = find_user(p["uid"]) or {}
    return {"id": p["id"], "name": p["name"], "name2": p["name2"], "intro": p["intro"], "address": p["address"],
            "time": shown_time(p["time"]), "uname": uname, "x": p["x"], "y": p["y"], "picurl": p["picurl"],
            "user_head": u.get("face", "")}


@route("party_list_api.php")
def party_list(req):
    typ = req.q.get("type", "0")
    ps = [p for p in db["parties"] if p["state"] == "approved" and (typ != "1" or p["type"] == "1")]
    return [row(p, (find_user(p["uid"]) or {}).get("name", "")) for p in page(newest(ps), req.q.get("p"))]


@route("party_user_api.php")
def party_user(req):
    uid = req.q.get("uid", "")
    ps = [p for p in db["parties"] if p["uid"] == uid or uid in p["goers"]]
    return [row(p, "1" if started(p) else "0") for p in page(newest(ps), req.q.get("p"))]


@route("party_detail_api.php")
def party_detail(req):
    p = party(req.q.get("id", ""))
    if p is None:
        return {"picsurl": [""], "gonum": "0", "user": "", "comment_nums": 0}
    cs = [c for c in db["comments"] if c["type"] == "2" and c["fid"] == p["id"]]
    last = max(cs, key=lambda c: (c["time"], int(c["id"]))) if cs else None
    lu = (find_user(last["uid"]) or {}) if last else {}
    return {"picsurl": p["picsurl"], "wapurl": p["wapurl"], "istoupiao": p["istoupiao"], "gonum": str(len(p["goers"])),
            "user": (find_user(p["uid"]) or {}).get("name", ""), "last_comment_head": lu.get("face", ""),
            "last_comment_name": lu.get("name", ""), "last_comment_text": last["text"] if last else "",
            "comment_nums": len(cs), "isgo": req.q.get("uid", "") in p["goers"]}


@route("party_post_api.php")
def party_post(req):
    q = req.q
    if find_user(q.get("uid")) is None:
        return {"ret": 2, "msg": "请先登录"}
    fields = [q.get(k, "").strip() for k in ("name", "name2", "intro", "address", "time")]
    if not all(fields) or len(fields[4]) != 8 or not fields[4].isdigit():
        return {"ret": 0, "msg": "活动信息不完整"}
    pid = str(max([int(p["id"]) for p in db["parties"]] + [0]) + 1)
    pic = ""
    if "img" in req.files and req.files["img"][1]:
        pic = "upload/party_%s.jpg" % pid
        files[pic] = Raw(req.files["img"][1], "image/jpeg")
    db["parties"].append({"id": pid, "type": "0", "name": fields[0], "name2": fields[1], "intro": fields[2],
                          "address": fields[3], "time": fields[4], "uid": q["uid"], "x": 0, "y": 0, "picurl": pic,
                          "picsurl": [pic], "wapurl": "", "istoupiao": "0", "state": "pending", "goers": []})
    return {"ret": 1, "msg": "新建活动已提交，审核通过后显示"}


@route("party_review_api.php")
def party_review(req):
    pid = req.q.get("id", "")
    if pid in NONE:
        return [{"id": p["id"], "name": p["name"], "uid": p["uid"]} for p in db["parties"] if p["state"] == "pending"]
    p = party(pid)
    if p is None or p["state"] != "pending":
        return {"ret": 0, "msg": "没有待审核的这个活动"}
    p["state"] = "approved"
    return {"ret": 1, "msg": "审核通过"}


@route("party_gouser_api.php")
def party_goers(req):
    p = party(req.q.get("pid", ""))
    goers = list(reversed(p["goers"])) if p else []
    out = []
    for uid in page(goers, req.q.get("p"), size=5):
        u = find_user(uid) or {}
        out.append({"name": u.get("name", ""), "userhead": u.get("face", ""), "uid": uid, "alluser": len(goers)})
    return out


@route("ad_huodong_api.php")
def party_ads(req):
    return [{"img": a["img"], "url": a["url"], "title": a["title"]} for a in db["ads"] if a["slot"] == "huodong"]


@route("party_wap.php")
def party_page(req):
    p = party(req.q.get("id", ""))
    if p is None:
        return "<html><head><title>活动</title></head><body>活动不存在</body></html>"
    return "<html><head><title>%s</title></head><body><h3>%s</h3><p>%s</p><p>%s</p></body></html>" % (
        html.escape(p["name"]), html.escape(p["name"]), html.escape(shown_time(p["time"]) + " " + p["address"]),
        html.escape(p["intro"]))


@route("", host="www.partyapp.example")
def party_site(req):
    """The party site's home page (the share button's page for a party without a page of its own): the approved
    parties, newest first, each with its date, place and a link to its page."""
    rows = "".join('<li><a href="http://www.appserver.example/o2o/party_wap.php?id=%s">%s</a> %s %s</li>' % (
        p["id"], html.escape(p["name"]), shown_time(p["time"]), html.escape(p["address"]))
        for p in newest([p for p in db["parties"] if p["state"] == "approved"]))
    return "<html><head><title>同城活动</title></head><body><h3>同城活动</h3><ul>%s</ul></body></html>" % rows
