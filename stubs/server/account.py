"""Stand-in for the backend's account endpoints (API.md 1.1 and 1.10): log in, register, bind a phone, find a
password, SMS codes, change password, profile, head picture, school list, task centre and check-in, referrals.

Users are db["users"] (seed/core.json). db keys of this area (seed/account.json):
  "schools":   school names for the profile spinner.
  "tasks":     [{key "task2".."task5", title, intro, rule, points}]; rule says when the task counts as done:
               "profile" (email, school and birthday filled), "face" (own head picture uploaded), "boss" (a boss
               bound), "boys" (at least one downline).
  "checkin_points": points added by one check-in.
  "checkins":  {uid: {date "YYYY-MM-DD": {"mark1": 0/1, "mark2": 0/1}}} (morning / evening of the server's clock).
  "bosses":    {uid: uid of that user's boss}.
  "cut":       [[boss uid, downline uid]] removed downlines; that pair cannot be bound again.
  "sms":       {mobile: code} codes sent (server.sms) and not used yet (user_api_tel.php).
"""
import random
import time
from server import route, db, find_user, files, Raw, sms

FACES = {"n": 0}


def by_name(name):
    return next((u for u in db["users"] if u["name"] == name), None)


def by_mobile(mobile):
    return next((u for u in db["users"] if mobile and u.get("tel") == mobile and u.get("checked") == "1"), None)


def new_hash():
    return "%012x" % random.getrandbits(48)


def use_code(mobile, code):
    if not code or db["sms"].get(mobile) != code:
        return False
    del db["sms"][mobile]
    return True


@route("user_api.php")
def user_api(req):
    a, q = req.q.get("a", ""), req.q
    name, pwd, mobile, code = q.get("name", ""), q.get("pwd", ""), q.get("mobile", ""), q.get("code", "")
    u = by_name(name)
    if a == "login":
        # a failed login answers uid "0": the app stores it as "user_id", which the car hire reads as no user
        if u is None:
            return {"ret": 2, "userhash": "", "uid": "0", "name": ""}
        if u["password"] != pwd:
            return {"ret": 3, "userhash": "", "uid": "0", "name": ""}
        return {"ret": 1, "userhash": u["userhash"], "uid": u["uid"], "name": u["name"], "checked": u["checked"]}
    if a == "reg":
        if name == "" or len(pwd) < 6 or len(mobile) < 11:
            return {"ret": 0, "msg": "注册信息不完整"}
        if u is not None:
            return {"ret": 0, "msg": "用户名已存在"}
        if by_mobile(mobile):
            return {"ret": 0, "msg": "该手机号码已注册"}
        if not use_code(mobile, code):
            return {"ret": 0, "msg": "验证码错误"}
        uid = str(max(int(x["uid"]) for x in db["users"]) + 1)
        db["users"].append({"uid": uid, "name": name, "password": pwd, "userhash": new_hash(), "tel": mobile,
                            "checked": "1", "email": "", "daxue": "", "sex": 1, "birth": "", "face": "face/%s.jpg" % uid,
                            "f": "0", "b": "0", "mark": "0", "mark2": "0"})
        return {"ret": 1, "msg": "注册成功"}
    if a == "check":
        if u is None or u["password"] != pwd:
            return {"ret": 0, "msg": "用户名或密码错误"}
        other = by_mobile(mobile)
        if other is not None and other is not u:
            return {"ret": 0, "msg": "该手机号码已被绑定"}
        if not use_code(mobile, code):
            return {"ret": 0, "msg": "验证码错误"}
        u["tel"], u["checked"] = mobile, "1"
        return {"ret": 1, "msg": "手机绑定成功"}
    if a == "find":
        u = by_mobile(mobile)
        if u is None:
            return {"ret": 0, "msg": "手机号码未绑定"}
        u["password"] = "%06d" % random.randint(0, 999999)
        sms(mobile, u["password"])
        return {"ret": 1, "msg": "新密码已发送"}
    return {"ret": 0, "msg": "未知操作"}


@route("user_api_tel.php")
def send_code(req):
    tel = req.q.get("tel", "")
    if len(tel) < 11:
        return {"msg": "手机号码不正确"}
    sms(tel, db["sms"].setdefault(tel, "%04d" % random.randint(0, 9999)))
    return {"msg": "验证码已发送至%s" % tel}


@route("user_pwd_api.php")
def change_pw(req):
    u = find_user(req.q.get("uid", ""))
    if u is None:
        return {"ret": 2, "userhash": ""}
    if u["password"] != req.q.get("old", ""):
        return {"ret": 1, "userhash": ""}
    u["password"], u["userhash"] = req.q.get("new", ""), new_hash()
    return {"ret": 0, "userhash": u["userhash"]}


@route("userinfo_get_api.php")
def user_get(req):
    u = find_user(req.q.get("id", ""))
    if u is None:
        return []
    return {"face": u["face"], "email": u["email"], "name": u["name"], "daxue": u["daxue"], "mobile": u["tel"],
            "birth": u["birth"], "sex": int(u["sex"]), "f": u["f"], "b": u["b"], "mark": u["mark"]}


def shown_birth(b):
    """A picked date comes as year, two-digit month and two-digit day ("20260501" for 2026年5月1日); it is kept
    as the profile form shows it. Any other text (the form's own, unchanged) is kept as it is."""
    if b.isdigit() and len(b) == 8:
        return "%s年%d月%d日" % (b[:4], int(b[4:6]), int(b[6:]))
    return b


@route("userinfo_set_api.php")
def user_set(req):
    u, q = find_user(req.q.get("id", "")), req.q
    if u is None:
        return {"ret": 1}
    u.update(email=q.get("email", ""), tel=q.get("mobile", ""), daxue=q.get("school", ""),
             sex=2 if q.get("sex") == "2" else 1, birth=shown_birth(q.get("birth", "")))
    return {"ret": 0}


@route("userinfo_face_set_api.php")
def face_set(req):
    u = find_user(req.q.get("uid", ""))
    if u is None or "img" not in req.files:
        return {"ret": 1}
    FACES["n"] += 1
    path = "face/up_%s_%d.jpg" % (u["uid"], FACES["n"])
    files[path] = Raw(req.files["img"][1], "image/jpeg")
    u["face"] = path
    return {"ret": 0}


@route("userinfo_school_get_api.php")
def schools(req):
    return db["schools"]


def boss_of(uid):
    return db["bosses"].get(uid)


def task_done(u, rule):
    uid = u["uid"]
    if rule == "profile":
        return bool(u["email"] and u["daxue"] and u["birth"])
    if rule == "face":
        return u["face"].startswith("face/up_")
    if rule == "boss":
        return boss_of(uid) is not None
    return any(b == uid for b in db["bosses"].values())


@route("task_info.php")
def task_info(req):
    u = find_user(req.q.get("uid", ""))
    day = db["checkins"].get(u["uid"], {}).get(time.strftime("%Y-%m-%d"), {}) if u else {}
    out = {"task1": {"mark1": day.get("mark1", 0), "mark2": day.get("mark2", 0)}}
    for t in db["tasks"]:
        out[t["key"]] = {"title": t["title"], "intro": t["intro"], "ok": 1 if u and task_done(u, t["rule"]) else 0,
                         "wap": "http://www.appserver.example/o2o/task_wap.php?id=" + t["key"]}
    return out


@route("task_wap.php")
def task_wap(req):
    t = next((t for t in db["tasks"] if t["key"] == req.q.get("id")), None)
    if t is None:
        return "<html><body>任务不存在</body></html>"
    return "<html><head><title>%s</title></head><body><h3>%s</h3><p>%s</p><p>完成可得%d积分</p></body></html>" % (
        t["title"], t["title"], t["intro"], t["points"])


@route("task_1_go.php")
def check_in(req):
    u = find_user(req.q.get("uid", ""))
    if u is None:
        return {"msg": "请先登录"}
    mark = "mark1" if time.localtime().tm_hour < 12 else "mark2"
    day = db["checkins"].setdefault(u["uid"], {}).setdefault(time.strftime("%Y-%m-%d"), {})
    if day.get(mark) == 1:
        return {"msg": "本时段已经打过卡了"}
    day[mark] = 1
    u["f"] = str(int(u["f"]) + db["checkin_points"])
    return {"msg": "打卡成功，积分+%d" % db["checkin_points"]}


def brief(u):
    return {"name": u["name"], "f": u["f"], "img": u["face"], "id": u["uid"]}


@route("user_myboys.php")
def my_boys(req):
    uid = req.q.get("uid", "")
    boss = find_user(boss_of(uid))
    return {"boss": brief(boss) if boss else {"img": "", "name": "", "f": ""},
            "boys": [brief(find_user(b)) for b, s in sorted(db["bosses"].items()) if s == uid and find_user(b)]}


@route("user_setboss.php")
def set_boss(req):
    uid, boss = req.q.get("uid", ""), by_mobile(req.q.get("mobile", ""))
    if find_user(uid) is None:
        return {"msg": "请先登录"}
    if boss_of(uid) is not None:
        return {"msg": "您已经绑定过Boss"}
    if boss is None:
        return {"msg": "该手机号码没有绑定用户"}
    b = boss["uid"]
    if b == uid:
        return {"msg": "不能绑定自己"}
    if [b, uid] in db["cut"]:
        return {"msg": "该Boss已将您删除，不能再绑定"}
    up = b
    while up is not None:
        if up == uid:
            return {"msg": "不能绑定自己的下线"}
        up = boss_of(up)
    db["bosses"][uid] = b
    return {"msg": "绑定成功"}


@route("user_cutbaby.php")
def cut_baby(req):
    uid, bid = req.q.get("uid", ""), req.q.get("bid", "")
    if boss_of(bid) != uid:
        return {"msg": "该用户不是您的下线"}
    del db["bosses"][bid]
    db["cut"].append([uid, bid])
    return {"msg": "删除成功"}
