#!/usr/bin/env python3
"""Stand-in for the member server that the member card app talks to (the real one can't be had
here), and for a branch's QR scanner. Python 3 standard library only, everything in memory.

It keeps members (name, e-mail, password, verified or not), their tokens, branch cards and stamps,
prints the verification and reset codes on its console in place of sending mail, and serves a few
articles with generated images.

    python3 stubs/member_server.py [--port 8765]
    curl -X POST -d '{"code": "HR-0001", "branch": "Grand Dhika City"}' http://127.0.0.1:8765/branch/scan
"""
import argparse
import datetime
import json
import random
import secrets
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BRANCHES = ["The Springlake View", "Grand Dhika City", "Patraland Urbano", "Eastern Green"]
STAMP_TARGET = 7
TIERS = [(0, "Classic"), (5, "Silver"), (10, "Gold"), (20, "Platinum")]
ARTICLES = [
    {"slug": "tips-hunian-nyaman", "title": "Tips Hunian Nyaman", "category": "Gaya Hidup",
     "excerpt": "Lima cara membuat apartemen terasa lebih lapang.",
     "body": "Pilih perabot yang ringan, biarkan cahaya masuk, dan rapikan barang setiap pekan.",
     "color": (30, 80, 160)},
    {"slug": "promo-akhir-tahun", "title": "Promo Akhir Tahun", "category": "Promo",
     "excerpt": "Stempel ganda di semua cabang selama Desember.",
     "body": "Setiap check-in di bulan Desember memberi Anda kesempatan reward lebih cepat.",
     "color": (200, 150, 40)},
    {"slug": "mengenal-eastern-green", "title": "Mengenal Eastern Green", "category": "Cabang",
     "excerpt": "Cabang terbaru kami dengan taman di atap.",
     "body": "Eastern Green punya taman atap, kolam renang, dan akses mudah ke stasiun.",
     "color": (40, 140, 80)},
]

lock = threading.Lock()
members = {}   # email -> member record
tokens = {}    # token -> email


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def mail(kind, email, code):
    print(f"[mail] {kind} code for {email}: {code}", flush=True)


def new_code():
    return "%06d" % random.randint(0, 999999)


def tier_of(count):
    return [label for floor, label in TIERS if count >= floor][-1]


def member_json(m):
    out = {k: m[k] for k in ("name", "email", "member_code", "tier_label", "total_checkins",
                             "tier_checkins_year", "stamp_history")}
    out["qr_payload"] = "HARA:" + m["member_code"]
    out["stamp_target"] = STAMP_TARGET
    out["branch_cards"] = [{"branch": b, "stamps": m["cards"][b], "stamp_target": STAMP_TARGET}
                           for b in BRANCHES]
    for key in ("previous_tier_claim", "last_stamp"):
        if m.get(key):
            out[key] = m[key]
    return out


def png(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def article_json(a, host, keys):
    return {k: a[k] for k in keys} | {"image_url": "http://%s/images/%s.png" % (host, a["slug"])}


def scan(body):
    """A branch's scanner read a member's QR: one stamp on that branch's card."""
    code = body.get("code", "").replace("HARA:", "")
    branch = body.get("branch", "")
    m = next((m for m in members.values() if m["member_code"] == code), None)
    if m is None:
        return 404, {"error": "Member tidak ditemukan."}
    if branch not in BRANCHES:
        return 400, {"error": "Cabang tidak dikenal."}
    m["stamp_seq"] = m.get("stamp_seq", 0) + 1
    stamps = m["cards"][branch] + 1
    reward = stamps >= STAMP_TARGET
    m["cards"][branch] = 0 if reward else stamps
    m["total_checkins"] += 1
    m["tier_checkins_year"] += 1
    tier = tier_of(m["tier_checkins_year"])
    if tier != m["tier_label"]:
        m["previous_tier_claim"] = {"tier_label": m["tier_label"], "claimed_at": now()}
        m["tier_label"] = tier
    stamp = {"id": m["stamp_seq"], "branch": branch, "created_at": now(), "stamps_after": stamps,
             "reward_issued": reward}
    m["last_stamp"] = stamp
    m["stamp_history"].insert(0, stamp)
    return 200, {"stamp": stamp}


def api(path, body, token, host):
    """One endpoint of /api/; returns (status, reply)."""
    email = body.get("email", "").strip().lower()
    m = members.get(email)
    if path == "register":
        if not (body.get("name") and email and body.get("password")):
            return 422, {"error": "Lengkapi semua data."}
        if m:
            return 409, {"error": "E-mail sudah terdaftar."}
        members[email] = m = {"name": body["name"], "email": email, "password": body["password"],
                              "verified": False, "code": new_code(), "reset": None,
                              "member_code": "HR-%04d" % (len(members) + 1), "tier_label": tier_of(0),
                              "total_checkins": 0, "tier_checkins_year": 0, "stamp_history": [],
                              "cards": {b: 0 for b in BRANCHES}}
        mail("verification", email, m["code"])
        return 201, {"message": "Kode verifikasi telah dikirim ke " + email + "."}
    if path == "verify":
        if not m or body.get("code") != m["code"]:
            return 422, {"error": "Kode verifikasi salah."}
        m["verified"] = True
        return login(m)
    if path == "resend":
        if not m:
            return 404, {"error": "E-mail tidak terdaftar."}
        m["code"] = new_code()
        mail("verification", email, m["code"])
        return 200, {"message": "Kode verifikasi baru telah dikirim."}
    if path == "login":
        if not m or m["password"] != body.get("password"):
            return 401, {"error": "E-mail atau password salah."}
        if not m["verified"]:
            return 403, {"error": "E-mail belum diverifikasi.", "needs_verification": True}
        return login(m)
    if path == "forgot":
        if not m:
            return 404, {"error": "E-mail tidak terdaftar."}
        m["reset"] = new_code()
        mail("reset", email, m["reset"])
        return 200, {"message": "Kode reset telah dikirim ke " + email + "."}
    if path == "reset":
        if not m or not m["reset"] or body.get("code") != m["reset"]:
            return 422, {"error": "Kode reset salah."}
        if not body.get("password"):
            return 422, {"error": "Password baru wajib diisi."}
        m["password"], m["reset"] = body["password"], None
        return 200, {"message": "Password berhasil diubah. Silakan masuk."}
    if path == "articles":
        keys = ("slug", "title", "excerpt", "category")
        return 200, {"articles": [article_json(a, host, keys) for a in ARTICLES]}
    if path == "article":
        a = next((a for a in ARTICLES if a["slug"] == body.get("slug")), None)
        if a is None:
            return 404, {"error": "Artikel tidak ditemukan."}
        return 200, {"article": article_json(a, host, ("slug", "title", "excerpt", "category", "body"))}
    if token not in tokens:
        return 401, {"error": "Sesi berakhir. Silakan masuk lagi."}
    if path == "me":
        return 200, {"member": member_json(members[tokens[token]])}
    if path == "logout":
        del tokens[token]
        return 200, {"message": "Berhasil keluar."}
    return 404, {"error": "Tidak ditemukan."}


def login(m):
    token = secrets.token_hex(16)
    tokens[token] = m["email"]
    return 200, {"token": token, "member": member_json(m)}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, data, kind="application/json"):
        if kind == "application/json":
            data = json.dumps(data).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        a = next((a for a in ARTICLES if self.path == "/images/%s.png" % a["slug"]), None)
        if a is None:
            return self.reply(404, {"error": "Tidak ditemukan."})
        self.reply(200, png(96, 64, a["color"]), "image/png")

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "JSON tidak valid."})
        auth = self.headers.get("Authorization", "")
        token = auth[7:] if auth.startswith("Bearer ") else None
        with lock:
            if self.path == "/branch/scan":
                self.reply(*scan(body))
            elif self.path.startswith("/api/"):
                self.reply(*api(self.path[5:], body, token, self.headers.get("Host")))
            else:
                self.reply(404, {"error": "Tidak ditemukan."})

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("member server on http://127.0.0.1:%d/api/" % port, flush=True)
    server.serve_forever()
