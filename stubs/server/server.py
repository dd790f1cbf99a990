"""Stand-in for the app's servers: the PHP/JSON backend at www.appserver.example/o2o (Constants.serverUrl) and the
other hosts the app calls (www.shop.example, shop.example, app.example, www.carhire.example, ...; see stubs/hosts).
One process answers them all; it tells hosts apart only where a route asks for it.

Start:  python3 stubs/server/server.py [--addr 127.0.0.1] [--port 80]
        prints "ready" once listening. State lives in memory; every start begins again from the seed files.

Data:   `db` is one dict, the merge of the top-level keys of every stubs/server/seed/*.json (sorted by file name).
        Each area uses its own keys. A key found in two files: lists are concatenated, dicts merged.
        seed/core.json holds "users" shared by all areas (see core.py for the user fields).

Area modules: every other stubs/server/*.py is imported at start (sorted by name). In one:
    from server import route, db, page, find_user, Raw
    @route("unit_api.php")              # matched on the last path segment, on any host and path prefix
    def unit_list(req): ...             # req.q: query + form + multipart text fields (str, UTF-8, first value)
                                        # req.files: {field: (filename, bytes)} of a multipart body
                                        # req.host, req.path, req.body (bytes), req.json (parsed JSON body or None)
                                        # return dict/list -> JSON; str -> HTML text; Raw(bytes, content_type)
    @route("name", host="www.carhire.example")   # only for that host (when one name is used on two hosts)
    page(items, p, size=10)             # that 1-based page of a list ([] past the end; p "null"/"" counts as 1)
    find_user(uid)                      # the user dict of db["users"] or None
    sms(tel, code)                      # sends a code (or a new password) to a phone: the line "SMS to TEL: CODE"
                                        # on stdout, which the test host reads as the phone's SMS
    files[path] = Raw(bytes, type)      # serve stored bytes (e.g. an upload) at any URL ending in "/" + path
Requests run one at a time (a lock), so handlers may change db freely. Every reply has status 200, JSON with
"Content-Type: application/json; charset=utf-8". A path ending in .png/.jpg/.jpeg/.gif that nothing claims gets a
small solid-colour PNG (colour from the path); any other unknown path gets 404 {"ret":0,"msg":"not found"} and a
line on stderr. A handler's exception gives 500 {"ret":0,"msg":"server error"} and its traceback on stderr.
"""
import sys
if __name__ == "__main__":
    sys.modules["server"] = sys.modules["__main__"]  # `from server import ...` in modules gets these very objects
import argparse, email.message, glob, hashlib, importlib, json, os, struct, threading, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
db = {}
files = {}
routes = {}  # last path segment -> [(host or None, handler)]
lock = threading.RLock()


class Raw:
    def __init__(self, data, content_type="application/octet-stream"):
        self.data, self.content_type = data, content_type


def route(name, host=None):
    def register(fn):
        if any(h == host for h, f in routes.get(name, [])):
            print("route %s (host %s) registered twice; %s is ignored" % (name, host, fn.__module__), file=sys.stderr)
        routes.setdefault(name, []).append((host, fn))
        return fn
    return register


def page(items, p, size=10):
    try:
        n = max(int(p), 1)
    except (TypeError, ValueError):
        n = 1
    return list(items[(n - 1) * size:n * size])


def find_user(uid):
    for u in db.get("users", []):
        if str(u.get("uid")) == str(uid):
            return u
    return None


def sms(tel, code):
    print("SMS to %s: %s" % (tel, code), flush=True)


def load_seed():
    for fn in sorted(glob.glob(os.path.join(HERE, "seed", "*.json"))):
        with open(fn, encoding="utf-8") as f:
            for k, v in json.load(f).items():
                old = db.get(k)
                if isinstance(old, list) and isinstance(v, list):
                    old.extend(v)
                elif isinstance(old, dict) and isinstance(v, dict):
                    old.update(v)
                else:
                    if k in db:
                        print("seed: %s overrides key %r" % (os.path.basename(fn), k), file=sys.stderr)
                    db[k] = v


def placeholder_png(key, w=64, h=64):
    d = hashlib.md5(key.encode("utf-8")).digest()
    rgb = bytes(64 + b % 160 for b in d[:3])
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def parse_multipart(body, ctype, q, fls):
    m = email.message.Message()
    m["Content-Type"] = ctype
    boundary = m.get_param("boundary")
    if not boundary:
        return
    for part in body.split(b"--" + boundary.encode("latin-1"))[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        pm = email.message_from_bytes(head.strip(b"\r\n") + b"\r\n\r\n")
        name = pm.get_param("name", header="content-disposition")
        filename = pm.get_param("filename", header="content-disposition")
        if name is None:
            continue
        if filename is not None:
            fls[name] = (filename, data)
        else:
            q.setdefault(name, data.decode(pm.get_content_charset() or "utf-8", "replace"))


class Req:
    pass


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass  # quiet; misses and errors are logged below

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            out = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_any(self):
        url = urlsplit(self.path)
        req = Req()
        req.method, req.path, req.headers = self.command, url.path, self.headers
        req.host = (self.headers.get("Host") or "").split(":")[0].lower()
        req.body = self.read_body() if self.command == "POST" else b""
        req.q, req.files, req.json = {}, {}, None
        for k, v in parse_qs(url.query, keep_blank_values=True, encoding="utf-8", errors="replace").items():
            req.q[k] = v[0]
        ctype = self.headers.get("Content-Type") or ""
        if "multipart/form-data" in ctype:
            parse_multipart(req.body, ctype, req.q, req.files)
        elif "x-www-form-urlencoded" in ctype:
            body = req.body.decode("latin-1")
            for k, v in parse_qs(body, keep_blank_values=True, encoding="utf-8", errors="replace").items():
                req.q[k] = v[0]
        elif req.body:
            try:
                req.json = json.loads(req.body.decode("utf-8"))
            except ValueError:
                pass
        name = req.path.rstrip("/").rsplit("/", 1)[-1]
        cands = routes.get(name, [])
        fn = next((f for h, f in cands if h == req.host), None) or next((f for h, f in cands if h is None), None)
        status = 200
        if fn:
            try:
                with lock:
                    out = fn(req)
            except Exception:
                traceback.print_exc()
                status, out = 500, {"ret": 0, "msg": "server error"}
        else:
            out = next((v for k, v in files.items() if req.path.endswith("/" + k)), None)
            if out is None and name.lower().endswith((".png", ".jpg", ".jpeg", ".gif")):
                out = Raw(placeholder_png(req.path), "image/png")
            elif out is None:
                print("stub server: no route for %s %s%s" % (self.command, req.host, self.path), file=sys.stderr)
                status, out = 404, {"ret": 0, "msg": "not found"}
        if isinstance(out, Raw):
            data, ctype = out.data, out.content_type
        elif isinstance(out, str):
            data, ctype = out.encode("utf-8"), "text/html; charset=utf-8"
        else:
            data, ctype = json.dumps(out, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_HEAD = handle_any


def main():
    ap = argparse.ArgumentParser(description="stub server of the app's hosts")
    ap.add_argument("--addr", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=80)
    args = ap.parse_args()
    load_seed()
    for fn in sorted(glob.glob(os.path.join(HERE, "*.py"))):
        mod = os.path.basename(fn)[:-3]
        if mod != "server":
            importlib.import_module(mod)
    httpd = ThreadingHTTPServer((args.addr, args.port), Handler)
    httpd.daemon_threads = True
    print("ready", flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
