#!/usr/bin/env python3
"""Stand-in for the service's API server, for local runs and manual checks only.

It answers every call in data/MobileApi.kt from stubs/data.json (read again on each
request, so a member's status can be edited while the app runs). Sessions, PINs and
rate limits live in memory. "Sent" PINs are printed to stdout: that is their mail.
Streams (WAV tones), images (solid PNGs) and the update file are generated here.

  python3 stubs/server.py [--port 8765] [--no-pins] [--data FILE]
"""
import argparse, json, math, os, re, secrets, struct, sys, time, zlib
from array import array
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

ap = argparse.ArgumentParser()
ap.add_argument("--port", type=int, default=8765)
ap.add_argument("--no-pins", action="store_true", help="api/auth/request answers 503")
ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
ARGS = ap.parse_args()

EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
pins, pin_asked, wrong = {}, {}, {}   # email -> PIN; email -> last ask time; email -> wrong-PIN times
sessions = {}                         # token -> {email, device, platform, seen, live}
CATALOG_KEYS = ("id", "kind", "title", "poster_url", "release_date", "quality", "languages", "genre_ids", "featured", "description")


def load():
    with open(ARGS.data, encoding="utf-8") as f:
        return json.load(f)


def member(data, email):
    return next((m for m in data["members"] if m["email"].lower() == email), None)


@lru_cache(maxsize=8)
def wav(name, seconds=60, rate=8000):
    freq = 300 + zlib.crc32(name.encode()) % 500
    pcm = array("h", (int(8000 * math.sin(2 * math.pi * freq * i / rate)) for i in range(seconds * rate)))
    if sys.byteorder == "big":
        pcm.byteswap()
    body = pcm.tobytes()
    head = struct.pack("<4sI4s4sIHHIIHH4sI", b"RIFF", 36 + len(body), b"WAVE", b"fmt ", 16, 1, 1,
                       rate, rate * 2, 2, 16, b"data", len(body))
    return head + body


@lru_cache(maxsize=64)
def png(name):
    w, h = (200, 300) if name.startswith("poster") else (320, 180)
    c = zlib.crc32(name.encode())
    rgb = bytes((64 + (c & 127), 64 + (c >> 8 & 127), 64 + (c >> 16 & 127)))
    raw = (b"\0" + rgb * w) * h
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=None, ctype="application/json"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        if body:
            self.wfile.write(body)

    def base(self):
        return "http://" + self.headers.get("Host", f"127.0.0.1:{ARGS.port}")

    def absolute(self, obj):  # "/img/x.png" in any *_url field -> http://host/img/x.png
        if isinstance(obj, list):
            return [self.absolute(x) for x in obj]
        if isinstance(obj, dict):
            return {k: self.base() + v if k.endswith("_url") and str(v).startswith("/") else self.absolute(v)
                    for k, v in obj.items()}
        return obj

    def session(self, data):
        """Returns (token, session) or (None, error body or None) for a 401."""
        tok = self.headers.get("Authorization", "").removeprefix("Bearer ").strip()
        s = sessions.get(tok)
        if not s or not s["live"]:
            return None, None
        status = (member(data, s["email"]) or {}).get("status")
        if status != "active":
            return None, {"expired": {"error": "pin_expired"}, "revoked": {"error": "account_revoked"}}.get(status)
        return tok, s

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        path, query = url.path.strip("/"), parse_qs(url.query)
        try:
            data = load()
        except (OSError, ValueError) as e:
            return self.send(500, {"error": f"data file: {e}"})
        if method == "POST":
            try:
                n = int(self.headers.get("Content-Length") or 0)
                body = json.loads(self.rfile.read(n) or b"{}")
                assert isinstance(body, dict)
            except (ValueError, AssertionError):
                return self.send(400, {"error": "bad_json"})
            if path == "api/auth/request":
                return self.request_pin(data, body)
            if path == "api/session/start":
                return self.start(data, body)
            if path == "api/session/end":
                tok, s = self.session(data)
                if not tok:
                    return self.send(401, s)
                s["live"] = False
                return self.send(200, {})
            return self.send(404, {"error": "not_found"})

        if m := re.fullmatch(r"media/([\w-]+)\.wav", path):
            return self.send(200, wav(m[1]), "audio/wav")
        if m := re.fullmatch(r"img/([\w-]+)\.png", path):
            return self.send(200, png(m[1]), "image/png")
        if path.startswith("files/"):
            up = data.get("update", {})
            if path != "files/app-update.apk" or not up.get("file_available"):
                return self.send(404, {"error": "not_found"})
            apk = b"PK\3\4" + f"stand-in update {up.get('versionName')}\n".encode() * 4096
            return self.send(200, apk, "application/vnd.android.package-archive")
        if path == "api/config":
            return self.send(200, {"announcement": data.get("config", {}).get("announcement")})
        if path == "api/update":
            try:
                have = int(query.get("versionCode", [""])[0])
            except ValueError:
                return self.send(400, {"error": "versionCode"})
            up = data.get("update", {})
            if up.get("versionCode", 0) <= have:
                return self.send(200, {"updateAvailable": False})
            return self.send(200, {"updateAvailable": True, "versionName": up.get("versionName"),
                                   "changelog": up.get("changelog"), "url": self.base() + "/files/app-update.apk"})
        if not path.startswith("api/"):
            return self.send(404, {"error": "not_found"})

        tok, s = self.session(data)
        if not tok:
            return self.send(401, s)
        titles = data["titles"]
        if path == "api/home":
            return self.send(200, self.absolute({k: data[k] for k in ("languages", "categories", "channels", "videos")}))
        if path == "api/catalog":
            cat = [{k: t[k] for k in CATALOG_KEYS if k in t} for t in titles]
            return self.send(200, self.absolute({"genres": data["genres"], "titles": cat}))
        if path == "api/events":
            now = time.time()
            events = [{k: v for k, v in e.items() if k != "start_offset"} | {"start_ts": int((now + e["start_offset"]) * 1000)}
                      for e in data["events"]]
            return self.send(200, events)
        if m := re.fullmatch(r"api/titles/(\d+)", path):
            t = next((t for t in titles if t["id"] == int(m[1])), None)
            if not t:
                return self.send(404, {"error": "not_found"})
            t = {k: v for k, v in t.items() if k not in ("genre_ids", "featured")}
            for season in t.get("seasons", []):
                season["episodes"] = [e | {"season_id": season["id"]} for e in season["episodes"]]
            return self.send(200, self.absolute(t))
        if m := re.fullmatch(r"api/(channels|videos|sources|episodes)/(\d+)/stream", path):
            kind, n = m[1], int(m[2])
            ids = {"channels": [c["id"] for c in data["channels"]],
                   "videos": [v["id"] for v in data["videos"]],
                   "sources": [x["id"] for t in titles for x in t.get("sources", [])],
                   "episodes": [e["id"] for t in titles for se in t.get("seasons", []) for e in se["episodes"]]}[kind]
            if n not in ids:
                return self.send(404, {"error": "not_found"})
            return self.send(200, {"url": f"{self.base()}/media/{kind}-{n}.wav",
                                   "expiresAt": int((time.time() + 6 * 3600) * 1000)})
        if path == "api/session/ping":
            s["seen"] = time.time()
            return self.send(200, {})
        return self.send(404, {"error": "not_found"})

    def request_pin(self, data, body):
        email = str(body.get("contact", "")).strip().lower()
        if not EMAIL.match(email):
            return self.send(400, {"error": "bad_contact"})
        if ARGS.no_pins:
            return self.send(503, {"error": "unavailable"})
        now = time.time()
        if now - pin_asked.get(email, 0) < 60:
            return self.send(429, {"error": "too_soon"})
        pin_asked[email] = now
        if member(data, email):  # non-members get the same 200, and no mail
            pins[email] = f"{secrets.randbelow(100000):05d}"
            print(f"PIN for {email}: {pins[email]}", flush=True)
        else:
            print(f"PIN asked for {email}: not a member, nothing sent", flush=True)
        return self.send(200, {})

    def start(self, data, body):
        email = str(body.get("contact") or "").strip().lower()
        device, platform = body.get("deviceId"), body.get("platform")
        m = member(data, email)
        if not m:
            return self.send(403, {"error": "not_member"})
        if not device or not platform:
            return self.send(400, {"error": "bad_request"})
        now = time.time()
        wrong[email] = [t for t in wrong.get(email, []) if now - t < 900]
        if len(wrong[email]) >= 5:
            return self.send(429, {"error": "too_many_attempts"})
        if email not in pins or str(body.get("pin")) != pins[email]:
            wrong[email].append(now)
            return self.send(403, {"error": "invalid_pin"})
        wrong[email] = []
        if m["status"] != "active":
            return self.send(403, {"error": m["status"]})
        mine = [s for s in sessions.values() if s["email"] == email and s["live"]]
        other = next((s for s in mine if s["device"] != device and now - s["seen"] < 90), None)
        if other:
            return self.send(409, {"error": "in_use", "platform": other["platform"]})
        for s in mine:
            s["live"] = False
        tok = secrets.token_urlsafe(24)
        sessions[tok] = {"email": email, "device": device, "platform": platform, "seen": now, "live": True}
        print(f"session started for {email} on {platform} ({body.get('deviceName')})", flush=True)
        return self.send(200, {"token": tok})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print(f"listening on http://127.0.0.1:{ARGS.port}/" + ("  (PIN sending off: 503)" if ARGS.no_pins else ""), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
