"""Stand-in for the backend's game endpoints (API.md 1.9, the game banner of 1.5 and the game pages of 5): draw rooms,
draw codes, a user's gold and diamonds, one shake draw, the public notice, the game-centre banner and the pages
game_store / game_wap / game_userlog_wap / game_readme / game_rank_wap.

Gold and diamonds are the users' "mark" and "mark2" (seed/core.json, strings), shared with the account area.
db keys of this area (seed/games.json):
  "games":      [{gid, name, flag ("开放" = a draw code is asked first, ending in "关闭" = closed, else open), key (the
                draw code; "" = none), cost (gold per draw), per_day (draws per user and day), prizes [{name, img
                (relative), gold, diamond (added to the user), hold (1 = the user taps "hold" before the next shake)}]}].
                gid "1" is the daily draw of GameActivity; game_list_api lists the other games.
  "game_log":   [{gid, uid, prize, gold, diamond, hold, time "YYYY-MM-DD HH:MM"}] draws, oldest first.
  "game_notice": ticker text; the latest prizes with hold (the big ones) are added to it.
  "game_readme": rule lines (game_readme.php).
  "game_store": [{id, name, gold, diamond}] what the store gives for gold / diamonds; "game_exchanges": [{uid, id, time}].
  "ads":        slot "game" = the game-centre banner (ad_game_api.php).
A draw costs the game's gold and gives its user the prizes in turn: the n-th draw of a user in a game gets
prizes[n % len]. Refused (no "img" in the reply): unknown user or wrong hash, closed game, not enough gold, or
the day's draws used up.
"""
import html
import time
from server import route, db, find_user


def game(gid):
    return next((g for g in db["games"] if g["gid"] == gid), None)


def closed(g):
    return g["flag"].endswith("关闭")


def user_of(req):
    u = find_user(req.q.get("uid", ""))
    return u if u and u["userhash"] == req.q.get("hash") else None


def html_page(title, lines):
    return "<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (
        html.escape(title), html.escape(title), "".join("<p>%s</p>" % l for l in lines))


@route("ad_game_api.php")
def game_ads(req):
    return [{"img": a["img"], "url": a["url"], "title": a["title"]} for a in db["ads"] if a["slot"] == "game"]


@route("game_list_api.php")
def game_list(req):
    return [{"gid": g["gid"], "name": g["name"], "flag": g["flag"]} for g in db["games"] if g["gid"] != "1"]


@route("game_room_api.php")
def game_room(req):
    key = req.q.get("key", "")
    g = next((g for g in db["games"] if key and g["key"] == key and not closed(g)), None)
    if g is None:
        return {"gid": "", "title": "", "ret": "0"}
    return {"gid": g["gid"], "title": g["name"], "ret": "1"}


@route("user_game_marks_api.php")
def game_marks(req):
    u = find_user(req.q.get("uid", ""))
    if u is None:
        return []
    return {"mark2": u["mark2"], "mark": u["mark"]}


@route("game_go_api.php")
def game_go(req):
    u, g = user_of(req), game(req.q.get("gid", ""))
    if u is None:
        return {"error": "请先登录", "mark2": "0", "mark": "0"}
    out = {"mark2": u["mark2"], "mark": u["mark"]}
    mine = [d for d in db["game_log"] if d["uid"] == u["uid"] and g and d["gid"] == g["gid"]]
    today = time.strftime("%Y-%m-%d")
    if g is None or closed(g):
        out["error"] = "摇奖已关闭"
    elif int(u["mark"]) < g["cost"]:
        out["error"] = "金币不足"
    elif len([d for d in mine if d["time"].startswith(today)]) >= g["per_day"]:
        out["error"] = "今天的次数已用完"
    if "error" in out:
        return out
    p = g["prizes"][len(mine) % len(g["prizes"])]
    u["mark"] = str(int(u["mark"]) - g["cost"] + p["gold"])
    u["mark2"] = str(int(u["mark2"]) + p["diamond"])
    db["game_log"].append({"gid": g["gid"], "uid": u["uid"], "prize": p["name"], "gold": p["gold"],
                           "diamond": p["diamond"], "hold": p["hold"], "time": time.strftime("%Y-%m-%d %H:%M")})
    return {"mark2": u["mark2"], "mark": u["mark"], "img": p["img"], "hold": p["hold"]}


@route("game_public_info_api.php")
def game_notice(req):
    wins = [d for d in db["game_log"] if d["hold"] == 1][-3:]
    return {"text": " ".join([db["game_notice"]] + ["恭喜%s摇中%s" % ((find_user(d["uid"]) or {}).get("name", ""), d["prize"])
                                                    for d in reversed(wins)])}


@route("game_wap.php")
def game_prizes(req):
    g = game(req.q.get("id", ""))
    if g is None:
        return html_page("奖品", ["没有这个摇奖"])
    return html_page(g["name"] + " 奖品", ['<img src="%s" width="60"> %s' % (html.escape(p["img"]), html.escape(p["name"]))
                                          for p in g["prizes"]])


@route("game_userlog_wap.php")
def game_userlog(req):
    u, g = user_of(req), game(req.q.get("gid", ""))
    if u is None or g is None:
        return html_page("游戏送券", ["请先登录"])
    mine = [d for d in db["game_log"] if d["uid"] == u["uid"] and d["gid"] == g["gid"]]
    return html_page("游戏送券", ["%s %s" % (d["time"], html.escape(d["prize"])) for d in reversed(mine)] or ["还没有摇过奖"])


@route("game_readme.php")
def game_readme(req):
    return html_page("摇奖规则", [html.escape(l) for l in db["game_readme"]])


@route("game_rank_wap.php")
def game_rank(req):
    gid, sums = req.q.get("gid", ""), {}
    for d in db["game_log"]:
        if d["gid"] == gid:
            s = sums.setdefault(d["uid"], [0, 0])
            s[0], s[1] = s[0] + d["diamond"], s[1] + d["gold"]
    rank = sorted(sums.items(), key=lambda kv: (-kv[1][0], -kv[1][1], kv[0]))
    return html_page("排行榜", ["%d. %s 钻石%d 金币%d" % (i + 1, html.escape((find_user(uid) or {}).get("name", "")), s[0], s[1])
                             for i, (uid, s) in enumerate(rank)] or ["暂无排行"])


@route("game_store.php")
def game_store(req):
    u = user_of(req)
    if u is None:
        return html_page("游戏商店", ["请先登录"])
    lines = []
    item = next((i for i in db["game_store"] if i["id"] == req.q.get("buy")), None)
    if item is not None:
        if int(u["mark"]) < item["gold"] or int(u["mark2"]) < item["diamond"]:
            lines.append("金币或钻石不足")
        else:
            u["mark"], u["mark2"] = str(int(u["mark"]) - item["gold"]), str(int(u["mark2"]) - item["diamond"])
            db["game_exchanges"].append({"uid": u["uid"], "id": item["id"], "time": time.strftime("%Y-%m-%d %H:%M")})
            lines.append("已兑换：" + html.escape(item["name"]))
    lines.append("我的金币 %s 钻石 %s" % (u["mark"], u["mark2"]))
    for i in db["game_store"]:
        lines.append('%s（金币%d 钻石%d） <a href="game_store.php?uid=%s&amp;hash=%s&amp;buy=%s">兑换</a>' % (
            html.escape(i["name"]), i["gold"], i["diamond"], u["uid"], u["userhash"], i["id"]))
    return html_page("游戏商店", lines)
