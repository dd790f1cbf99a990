"""Stand-in for the settings area's server side (API.md 1.3 feedback and the web-page table): the about and help
pages on app.example/wap/setting/, the help topics they link to, the convenience-info page {serverUrl}/life_wap.php
and the app feedback upload. Every page greets the user whose uid the app appends (WebActivity adds "uid=").

db keys of this area (seed/settings.json):
  "setting_pages": {file name: {title, body [paragraphs]}} static pages (about.html, help.html).
  "help_topics":   [{id, title, text}] listed on help.html, each opened as help_topic.html?id=<id>.
  "life_info":     [{name, tel, note}] rows of life_wap.php.
  "app_feedback":  [{id, uid, text, pic (relative path or ""), time}] received feedback, oldest first; a picture is
                   kept in files["feedback/<uid>_<n>.jpg"] (the user's n-th feedback) and served there.
"""
import html
import time
from server import route, db, find_user, files, Raw


def greeting(req):
    u = find_user(req.q.get("uid", ""))
    return "<p>您好，%s</p>" % html.escape(u["name"]) if u else ""


def html_page(title, req, inner):
    return ("<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3>%s%s</body></html>"
        % (html.escape(title), html.escape(title), greeting(req), inner))


def static_page(name):
    def show(req):
        p = db["setting_pages"][name]
        inner = "".join("<p>%s</p>" % html.escape(s) for s in p["body"])
        if name == "help.html":
            inner += "<ul>%s</ul>" % "".join('<li><a href="help_topic.html?id=%s">%s</a></li>'
                % (t["id"], html.escape(t["title"])) for t in db["help_topics"])
        return html_page(p["title"], req, inner)
    return show


route("about.html")(static_page("about.html"))
route("help.html")(static_page("help.html"))


@route("help_topic.html")
def help_topic(req):
    t = next((t for t in db["help_topics"] if t["id"] == req.q.get("id")), None)
    if t is None:
        return html_page("新手帮助", req, "<p>该问题不存在</p>")
    return html_page(t["title"], req, '<p>%s</p><p><a href="help.html">返回帮助列表</a></p>' % html.escape(t["text"]))


@route("life_wap.php")
def life(req):
    rows = "".join('<li>%s <a href="tel:%s">%s</a> %s</li>' % (html.escape(r["name"]), r["tel"], r["tel"],
        html.escape(r["note"])) for r in db["life_info"])
    return html_page("便民信息", req, "<ul>%s</ul>" % rows)


@route("comment_feedback_post_api.php")
def feedback_post(req):
    """Parts text, uid and an optional img (API.md 1.3). ret 1 = stored; the app shows anything else as a network error."""
    text = req.q.get("text", "").strip()
    if find_user(req.q.get("uid", "")) is None or not text:
        return {"ret": 0}
    fid = str(len(db["app_feedback"]) + 1)
    pic = ""
    if "img" in req.files and req.files["img"][1]:
        pic = "feedback/%s_%d.jpg" % (req.q["uid"], 1 + sum(1 for f in db["app_feedback"] if f["uid"] == req.q["uid"]))
        files[pic] = Raw(req.files["img"][1], "image/jpeg")
    db["app_feedback"].append({"id": fid, "uid": req.q["uid"], "text": text, "pic": pic,
        "time": time.strftime("%Y-%m-%d %H:%M")})
    return {"ret": 1}
