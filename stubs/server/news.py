"""Stand-in for the backend's news and message endpoints (API.md 1.5, 1.6): the news list by category
(news_list_api2.php), the news tabs of a category (news_get_class_api.php), a tab's headline banner
(news_list_top_api.php), the article page (news_wap.php), my messages (al_list_api.php) and marking one read
(alert_user_api.php).

db keys (seed/news.json):
  "news_classes": [{id, name, parent}] - the home grid's news entry opens classId "1", whose children are the tabs.
  "news":         [{id, cid, title, img (relative), text, time, school, num (views), top (headline of its category)}].
Messages use the core's keys (core.py): "messages" and "read" {uid: [read ids]}; al_list_new_api.php counts
the unread ones, so the tab's dot follows what alert_user_api.php marks. seed/news.json adds a few messages.
"""
import html
from server import route, db, page, find_user

NEWS_URL = "http://www.appserver.example/o2o/news_wap.php?id=%s"


def in_class(n, cid):
    """A news item belongs to its category and to that category's parent; cid 0 (or none) means all."""
    if cid in ("", "0", "null"):
        return True
    parent = next((c["parent"] for c in db["news_classes"] if c["id"] == n["cid"]), None)
    return cid in (n["cid"], parent)


def newest(items):
    return sorted(items, key=lambda x: x["time"], reverse=True)


@route("news_list_api2.php")
def news_list(req):
    cid = req.q.get("cid", "")
    return [{"title": n["title"], "img": n["img"], "text": n["text"], "url": NEWS_URL % n["id"], "time": n["time"],
             "school": n["school"], "num": n["num"]}
            for n in page(newest([n for n in db["news"] if in_class(n, cid)]), req.q.get("p"))]


@route("news_get_class_api.php")
def news_classes(req):
    return [{"id": c["id"], "name": c["name"]} for c in db["news_classes"] if c["parent"] == req.q.get("id")]


@route("news_list_top_api.php")
def news_top(req):
    cid = req.q.get("cid", "")
    return [{"img": n["img"], "url": NEWS_URL % n["id"], "title": n["title"]}
            for n in newest([n for n in db["news"] if n["top"] and in_class(n, cid)])]


@route("news_wap.php")
def news_page(req):
    n = next((n for n in db["news"] if n["id"] == req.q.get("id")), None)
    if n is None:
        return "<html><head><title>资讯</title></head><body>文章不存在</body></html>"
    n["num"] += 1
    return "<html><head><title>%s</title></head><body><h3>%s</h3><p>%s · 阅读 %d</p><p>%s</p></body></html>" % (
        html.escape(n["title"]), html.escape(n["title"]), html.escape(n["time"]), n["num"], html.escape(n["text"]))


def visible(uid):
    """The messages a user sees: his own and the ones for all, newest first."""
    return newest([m for m in db["messages"] if m["uid"] in ("all", uid)])


@route("al_list_api.php")
def message_list(req):
    uid = req.q.get("uid", "")
    if find_user(uid) is None:
        # signed out: the messages for all, with no read state to keep
        return [{"id": m["id"], "title": m["title"], "url": m["url"], "read": "1"}
                for m in page(visible("all"), req.q.get("p"))]
    seen = db["read"].get(uid, [])
    return [{"id": m["id"], "title": m["title"], "url": m["url"], "read": "1" if m["id"] in seen else "0"}
            for m in page(visible(uid), req.q.get("p"))]


@route("alert_user_api.php")
def message_read(req):
    uid, aid = req.q.get("uid", ""), req.q.get("aid", "")
    if find_user(uid) is None:
        return {"ret": 0, "msg": "请先登录"}
    if not any(m["id"] == aid for m in visible(uid)):
        return {"ret": 0, "msg": "消息不存在"}
    seen = db["read"].setdefault(uid, [])
    if aid not in seen:
        seen.append(aid)
    return {"ret": 1}
