"""Stand-in for the backend endpoints on the way from the splash to the home tab (API.md 1.6, 2 and
Constants.updatehome): splash ad, home entries, unread indicator, push poll, page-view counter, message page.

db keys (seed/core.json):
  "users":    [{uid, name, password, userhash, tel, checked "1"/"0", email, daxue (school), sex 1/2, birth, face
              (relative path), f (points), b (coins), mark (gold), mark2 (diamonds)}] - shared by every area.
  "ads":      [{slot, img (relative), url, title}]; slot "flash" = splash ad on www.shop.example. Other areas may
              add their own slots to this list.
  "home":     home entries (update_homepage.php), [{name, img (relative), type, id, url}], in grid order.
  "messages": [{id, uid (a uid or "all"), title, text, url (absolute), time}], newest first.
  "read":     {uid: [message ids read by that user]}; al_list_new_api counts the others. The messages area
              (al_list_api / alert_user_api) reads and writes the same two keys.
  "pushes":   [{id, imei (an IMEI or "all"), title, url (absolute)}] in sending order.
  "pushed":   {imei: [push ids already delivered to that device]}.
  "page_views": {x value: count} (log_pv_api.php).
"""
import html
from server import route, db


@route("ad_flash_api.php", host="www.shop.example")
def ad_flash(req):
    return [{"img": a["img"], "url": a["url"], "title": a["title"]} for a in db["ads"] if a["slot"] == "flash"]


@route("update_homepage.php")
def homepage(req):
    return db["home"]


def unread(uid):
    seen = db["read"].get(uid, [])
    return [m for m in db["messages"] if m["uid"] in ("all", uid) and m["id"] not in seen]


@route("al_list_new_api.php")
def al_list_new(req):
    uid = req.q.get("uid", "")
    if uid in ("", "null", "0"):
        return {"hasnew": "0"}
    return {"hasnew": str(len(unread(uid)))}


@route("al_wap.php")
def message_page(req):
    m = next((m for m in db["messages"] if m["id"] == req.q.get("id")), None)
    if m is None:
        return "<html><head><title>消息</title></head><body>消息不存在</body></html>"
    return "<html><head><title>%s</title></head><body><h3>%s</h3><p>%s</p><p>%s</p></body></html>" % (
        html.escape(m["title"]), html.escape(m["title"]), html.escape(m["time"]), html.escape(m["text"]))


@route("alert_api.php")
def alert(req):
    imei = req.q.get("imei", "")
    if imei in ("", "null"):
        return {"ret": "0"}
    done = db["pushed"].setdefault(imei, [])
    for p in db["pushes"]:
        if p["imei"] in ("all", imei) and p["id"] not in done:
            done.append(p["id"])
            return {"ret": "1", "title": p["title"], "url": p["url"]}
    return {"ret": "0"}


@route("log_pv_api.php")
def log_pv(req):
    x = req.q.get("x", "")
    db["page_views"][x] = db["page_views"].get(x, 0) + 1
    return {"ret": 1}
