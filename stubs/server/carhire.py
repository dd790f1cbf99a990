"""Stand-in for the car-hire (租车) backend (API.md section 3): the JSON API at www.carhire.example/x/zuche/api/
(MyURL.SIVOTECHURL: cities, car types, tariffs, saved addresses, orders) and the order pages at
www.rentcar-orders.example/x/zuche/wap/orders.php that the "my orders" tabs show in a WebView.

db keys of this area (seed/carhire.json):
  "carhire_cities":    [{id, name}] service cities.
  "carhire_car_types": [{id, name}] the five car types, in the order of the app's five car buttons.
  "carhire_tariffs":   [{id, city_id, car_type (a car type id), deadweight, load_length, load_width, load_height,
                        started_price, started_distance (km), price (per km beyond the start distance), disabled "1"/"0"}]
  "carhire_addresses": [{id, user_id, location, name, contact, latitude, longitude, created_at}] saved addresses.
  "carhire_orders":    [{order_id, order_no, user_id, city_car_id, time, message, pay_type, origin, destination,
                        waypoints, distance, paths, fee_started, fee_addon, fee_computed, fee_total, confirmed,
                        state}] orders; an order is "confirmed" once the user confirms its quote, and only confirmed
                        orders show on the order pages, by state: "0" waiting for a driver, "1" under way, "2" done.
An order's price: the start price of its car type's tariff in city 1 (the app always asks for city 1's tariffs)
plus price per km for the distance beyond the start distance (straight lines origin -> waypoints -> destination),
plus the tip.
"""
import html
import json
import math
import time
from server import route, db, find_user

CARHIRE = "www.carhire.example"
PAY_TYPES = {0: "余额支付", 1: "现金支付", 2: "微信支付"}
STATES = {"0": "待接单", "1": "进行中", "2": "已完成"}


@route("cities.php", host=CARHIRE)
def cities(req):
    action = req.q.get("action")
    if action == "list":
        return {"data": db["carhire_cities"]}
    if action == "cars":
        city = req.q.get("city_id", "")
        out = []
        for t in db["carhire_car_types"]:
            for tr in db["carhire_tariffs"]:
                if tr["city_id"] == city and tr["car_type"] == t["id"]:
                    out.append({k: v for k, v in tr.items() if k != "city_id"})
        return {"data": out}
    return {"msg": "未知操作"}


@route("cars.php", host=CARHIRE)
def cars(req):
    if req.q.get("action") == "types":
        return {"data": db["carhire_car_types"]}
    return {"msg": "未知操作"}


def user_addresses(uid):
    return [a for a in db["carhire_addresses"] if a["user_id"] == uid]


@route("address.php", host=CARHIRE)
def address(req):
    action, uid = req.q.get("action"), req.q.get("user_id", "")
    if action == "list":
        return {"data": user_addresses(uid)}
    if not find_user(uid):
        return {"msg": "请先登录"}
    if action == "create":
        location = req.q.get("location", "").strip()
        if not location:
            return {"msg": "地址不能为空"}
        try:
            lat, lng = float(req.q.get("latitude", "")), float(req.q.get("longitude", ""))
        except ValueError:
            return {"msg": "地址没有坐标"}
        name, contact = req.q.get("name", "").strip(), req.q.get("contact", "").strip()
        if any(a["location"] == location and a["name"] == name for a in user_addresses(uid)):
            return {"msg": "该地址已在常用地址中"}
        new_id = str(max([int(a["id"]) for a in db["carhire_addresses"]] + [0]) + 1)
        db["carhire_addresses"].append({"id": new_id, "user_id": uid, "location": location, "name": name,
            "contact": contact, "latitude": str(lat), "longitude": str(lng),
            "created_at": time.strftime("%Y-%m-%d %H:%M:%S")})
        return {"msg": "已保存为常用地址"}
    if action == "delete":
        for a in user_addresses(uid):
            if a["id"] == req.q.get("id", ""):
                db["carhire_addresses"].remove(a)
                return {"msg": "删除成功"}
        return {"msg": "地址不存在"}
    return {"msg": "未知操作"}


def km_between(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a["latitude"], a["longitude"], b["latitude"], b["longitude"]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(h))


def create_order(req):
    try:
        o = json.loads(req.q.get("json_data", ""))
        uid = str(o.get("user_id", ""))
        points = [o["origin"]] + list(o.get("waypoints") or []) + [o["destination"]]
        for p in points:
            p["latitude"], p["longitude"] = float(p["latitude"]), float(p["longitude"])
    except (ValueError, KeyError, TypeError, AttributeError):
        return {"msg": "订单信息不完整"}
    if not find_user(uid):
        return {"msg": "请先登录"}
    car = str(o.get("city_car_id", ""))
    tariff = next((t for t in db["carhire_tariffs"] if t["city_id"] == "1" and t["car_type"] == car), None)
    if tariff is None:
        return {"msg": "请选择车型"}
    if tariff["disabled"] == "1":
        return {"msg": "此车型暂未开放"}
    try:
        tip = float(str(o.get("fee_addon", "")).strip() or 0)
    except ValueError:
        return {"msg": "小费格式不正确"}
    if tip < 0:
        return {"msg": "小费不能为负数"}
    km = round(sum(km_between(points[i], points[i + 1]) for i in range(len(points) - 1)), 1)
    started = float(tariff["started_price"])
    computed = int(round(max(0.0, km - float(tariff["started_distance"])) * float(tariff["price"])))
    addon = int(round(tip))
    order_id = max([x["order_id"] for x in db["carhire_orders"]] + [0]) + 1
    order = {"order_id": order_id, "order_no": int(time.strftime("%m%d")) * 10000 + order_id, "user_id": uid,
        "city_car_id": car, "time": str(o.get("time", "")), "message": str(o.get("message", "")),
        "pay_type": o.get("pay_type", 1), "origin": points[0], "destination": points[-1], "waypoints": points[1:-1],
        "distance": "%.1f" % km, "paths": ";".join("%s,%s" % (p["longitude"], p["latitude"]) for p in points),
        "fee_started": tariff["started_price"], "fee_addon": addon, "fee_computed": computed,
        "fee_total": int(round(started)) + computed + addon, "confirmed": False, "state": "0"}
    db["carhire_orders"].append(order)
    data = {k: order[k] for k in ("order_id", "order_no", "distance", "paths", "fee_started", "fee_addon",
        "fee_computed", "fee_total")}
    return {"msg": "下单成功", "data": data}


def confirm_order(req):
    uid, oid = req.q.get("user_id", ""), req.q.get("order_id", "")
    for o in db["carhire_orders"]:
        if str(o["order_id"]) == oid and o["user_id"] == uid:
            if o["confirmed"]:
                return {"msg": "订单已确认过了"}
            o["confirmed"] = True
            return {"msg": "订单已确认，正在为您派车"}
    return {"msg": "订单不存在"}


@route("orders.php", host=CARHIRE)
def orders(req):
    action = req.q.get("action")
    if action == "create":
        return create_order(req)
    if action == "confirm":
        return confirm_order(req)
    return {"msg": "未知操作"}


def car_name(car_id):
    return next((t["name"] for t in db["carhire_car_types"] if t["id"] == car_id), "")


def place(p):
    return "%s（%s %s）" % (html.escape(p["location_name"]), html.escape(p["name"]), html.escape(p["mobile"]))


@route("orders.php", host="www.rentcar-orders.example")
def order_page(req):
    """The user's confirmed orders in one state, newest first."""
    uid, state = req.q.get("user_id", ""), req.q.get("state", "0")
    title = "我的订单 - " + STATES.get(state, "")
    rows = []
    for o in reversed(db["carhire_orders"]):
        if o["user_id"] == uid and o["confirmed"] and o["state"] == state:
            stops = [place(o["origin"])] + [place(w) for w in o["waypoints"]] + [place(o["destination"])]
            rows.append("<div class=\"order\"><p>订单号：%s　%s　%s</p><p>出发时间：%s</p><p>%s</p>"
                "<p>里程：%skm　费用：%s元（%s）</p>%s</div><hr>"
                % (o["order_no"], html.escape(car_name(o["city_car_id"])), STATES[o["state"]],
                   html.escape(o["time"]), " → ".join(stops), o["distance"], o["fee_total"],
                   PAY_TYPES.get(o["pay_type"], ""), "<p>备注：%s</p>" % html.escape(o["message"]) if o["message"] else ""))
    body = "".join(rows) if rows else "<p>暂无订单</p>"
    if not find_user(uid):
        body = "<p>请先登录</p>"
    return ("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
        "<title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (title, title, body))
