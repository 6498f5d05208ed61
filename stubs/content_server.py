#!/usr/bin/env python3
"""Stand-in for the app's content server, used by the tests and the start command.

Usage: python3 content_server.py [PORT]   (default 8765, binds 127.0.0.1)

The JVM reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT):
request lines arrive in absolute form (http://api.content.example/spobby/...) and are
routed on their path only, whatever the host; plain relative paths work too.
All answers are computed from content_data.json (loaded at start, kept in memory) and
the requests received: users registered, accounts updated, likes, comments, edits and
analytics records live in memory until the process stops.
"""
import hashlib
import json
import os
import signal
import struct
import sys
import threading
import time
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "content_data.json")
MEDIA_DIR = os.path.join(HERE, "media")
FAMILIES = ("users", "cms", "solution", "cdn")
TAXONOMIES = ("disciplinas", "paises", "entes")
MEDIA_TYPES = {".wav": "audio/wav", ".mp3": "audio/mpeg", ".mp4": "video/mp4"}

LOCK = threading.RLock()


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


class Store:
    """All server state: the data file's content plus what requests add."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        self.labels = data.get("labels", {})
        self.media = data.get("media", {})
        self.users = {u["_id"]: u for u in data["users"]}
        self.content = {t: {o["_id"]: o for o in items} for t, items in data["content"].items()}
        self.sessions = {}     # sid -> user _id
        self.analytics = []    # recorded clicks / shares
        self.counters = {}

    def new_id(self, prefix):
        """New ids: <prefix>-1, <prefix>-2... (one sequence per prefix)."""
        n = self.counters[prefix] = self.counters.get(prefix, 0) + 1
        return "%s-%d" % (prefix, n)

    # ---- names for relation ids -------------------------------------------------
    def label(self, ident):
        for t in TAXONOMIES:
            obj = self.content.get(t, {}).get(ident)
            if obj:
                return obj.get("term_name", ident)
        return self.labels.get(ident)

    def expand_rel(self, values):
        """Relation id list -> list of {_id, term_name} objects (objects are kept)."""
        out = []
        for v in values or []:
            if isinstance(v, dict):
                out.append(v)
            else:
                name = self.label(v)
                out.append({"_id": v, "term_name": name} if name is not None else {"_id": v})
        return out

    def present(self, obj):
        """Copy of a stored object as the app reads it: relations as arrays of objects."""
        out = dict(obj)
        for k, v in obj.items():
            if k.startswith("rel_") and isinstance(v, list):
                out[k] = self.expand_rel(v)
        return out

    # ---- users --------------------------------------------------------------------
    def find_user(self, login):
        login = (login or "").strip().lower()
        for u in self.users.values():
            if login and login in (str(u.get("user_login", "")).lower(), str(u.get("user_email", "")).lower()):
                return u
        return None

    def user_doc(self, u):
        doc = {k: v for k, v in u.items() if not k.startswith("rel_")}
        doc.update({"_id": u["_id"], "user_id": u["_id"], "password": u.get("user_password", "")})
        for k in ("user_login", "user_email", "user_fname", "user_lname", "user_password",
                  "user_date_birth", "user_image", "_date"):
            doc[k] = "" if doc.get(k) is None else str(doc[k])
        if not isinstance(doc.get("user_data"), dict):
            doc["user_data"] = {}
        for k in ("rel_userdisciplinas", "rel_userpaises", "rel_userentes", "rel_userencuestas"):
            doc[k] = self.expand_rel(u.get(k))
        role = u.get("rel_userroles") or "app-user"
        if isinstance(role, list):
            role = role[0] if role else "app-user"
        if not isinstance(role, dict):
            role = {"_id": role, "role_name": role}
        doc["rel_userroles"] = role
        return doc

    def open_session(self, u):
        sid = hashlib.md5(os.urandom(16)).hexdigest()
        self.sessions[sid] = u["_id"]
        return sid


def ids_of(value):
    """Values of a field for matching: relation arrays give their ids, scalars themselves."""
    if value is None:
        return set()
    if isinstance(value, dict):
        return {str(value.get("_id"))}
    if isinstance(value, list):
        return {str(v.get("_id")) if isinstance(v, dict) else str(v) for v in value}
    return {str(value)}


def matches(obj, flt):
    if not isinstance(flt, dict) or not flt.get("filter"):
        return True
    terms = flt.get("terms", [])
    if not isinstance(terms, list):
        terms = [terms]
    return bool(ids_of(obj.get(flt["filter"])) & {str(t) for t in terms})


def keep(obj, body):
    for flt in body.get("filters") or []:
        if not matches(obj, flt):
            return False
    fb = body.get("filtersbool") or {}
    if not all(matches(obj, f) for f in fb.get("and") or []):
        return False
    ors = fb.get("or") or []
    if ors and not any(matches(obj, f) for f in ors):
        return False
    return not any(matches(obj, f) for f in fb.get("not") or [])


def sort_key(value):
    if isinstance(value, (int, float)) and not isinstance(value, bool):
        return (0, value, "")
    if isinstance(value, dict):
        value = value.get("_id")
    text = unicodedata.normalize("NFKD", "" if value is None else str(value))
    return (1, 0, "".join(c for c in text if not unicodedata.combining(c)).lower())


def search(objects, body, options):
    found = [o for o in objects if keep(o, body)]
    sorts = body.get("sorts") or {}
    if isinstance(sorts, dict):
        for field, spec in reversed(list(sorts.items())):
            order = spec.get("order", "asc") if isinstance(spec, dict) else str(spec)
            found.sort(key=lambda o: sort_key(o.get(field)), reverse=str(order).lower() == "desc")
    totals = len(found)
    page = max(1, to_int(options.get("page"), 1))
    rows = to_int(options.get("pagerows"), 0)
    if options.get("pagemode", "").lower() != "all" and rows > 0:
        found = found[(page - 1) * rows: page * rows]
    return {"totals": totals, "page": str(page), "objects": found}


def to_int(text, default):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def split_options(segments):
    """Colon segments (page:2, cachemode:Off...) -> dict; the others stay in order."""
    opts, plain = {}, []
    for s in segments:
        if ":" in s:
            k, _, v = s.partition(":")
            opts[k.lower()] = v
        else:
            plain.append(s)
    return opts, plain


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload) & 0xFFFFFFFF)
    raw = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image_colour(media_id):
    """The colour of a media id's picture: the first three bytes of md5(id)."""
    return tuple(hashlib.md5(media_id.encode("utf-8")).digest()[:3])


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "ContentStub/1.0"
    store = None
    refused = ""  # a path part whose requests answer KO, set by the tests through /stub/refuse

    # ---- plumbing -----------------------------------------------------------------
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def read_body(self):
        length = to_int(self.headers.get("Content-Length"), 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, ok, message="", data=None):
        env = {"time": now(), "result": "OK" if ok else "KO", "message": message, "data": data}
        body = json.dumps(env, ensure_ascii=False).encode("utf-8")
        self.send(200, body, "application/json; charset=utf-8")

    def json_body(self, raw):
        try:
            body = json.loads(raw.decode("utf-8") or "{}")
        except ValueError:
            return {}
        return body if isinstance(body, dict) else {}

    def session_user(self, query):
        """User _id of the sid sent in X-APISID, Cookie or the query string, if known."""
        cands = [self.headers.get("X-APISID", "")]
        for part in self.headers.get("Cookie", "").split(";"):
            cands += [p.strip() for p in part.split("=")]
        cands += [v for vs in query.values() for v in vs]
        for c in cands:
            if c and c.strip() in self.store.sessions:
                return self.store.sessions[c.strip()]
        return None

    # ---- routing --------------------------------------------------------------------
    def handle_any(self):
        url = urlsplit(self.path)
        segs = [unquote(s) for s in url.path.split("/") if s]
        query = parse_qs(url.query)
        raw = self.read_body()
        try:
            if segs[-2:] == ["stub", "refuse"]:
                Handler.refused = self.json_body(raw).get("path", "")
                return self.reply(True)
            if Handler.refused and Handler.refused in url.path:
                return self.reply(False, "Rechazado")
            if segs and segs[-1] == "contentAnalytics.php":
                with LOCK:
                    return self.analytics(raw, url.query)
            start = next((i for i, s in enumerate(segs) if s in FAMILIES), None)
            if start is None:
                return self.reply(False, "Ruta desconocida: %s" % url.path)
            segs = segs[start:]
            if segs[0] == "cdn":
                return self.media(segs)
            body = self.json_body(raw)
            with LOCK:
                if segs[0] == "users":
                    return self.users(segs, body)
                if segs[0] == "cms" and len(segs) >= 4 and segs[1] == "content":
                    if segs[2] == "search":
                        return self.content_search(segs[3], segs[4:], body)
                    if segs[2] == "get":
                        return self.content_get(segs[3], segs[4:])
                if segs[0] == "solution" and len(segs) >= 4 and segs[1] == "object":
                    if segs[2] == "edit":
                        return self.object_edit(segs[3], body, query)
                    if segs[2] == "remove":
                        return self.object_remove(segs[3], body)
            return self.reply(False, "Ruta desconocida: %s" % url.path)
        except (BrokenPipeError, ConnectionResetError):
            pass
        except Exception as exc:  # keep the app alive with an envelope
            sys.stderr.write("error on %s: %r\n" % (self.path, exc))
            self.reply(False, "Error interno del servidor")

    # ---- users ----------------------------------------------------------------------
    def users(self, segs, body):
        st = self.store
        _, plain = split_options(segs[1:])
        if plain[:2] == ["login", "login"] and len(plain) >= 3:
            u = st.find_user(plain[2])
            if u is None:
                return self.reply(False, "El usuario no existe.")
            sent = str(body.get("password", ""))
            if sent not in (u.get("user_password"), md5(str(u.get("user_email", "")))):
                return self.reply(False, "La contraseña no es correcta.")
            doc = st.user_doc(u)
            doc["sid"] = st.open_session(u)
            return self.reply(True, "Sesión iniciada.", doc)
        if plain[:2] == ["accounts", "get"] and len(plain) >= 3:
            u = st.find_user(plain[2])
            if u is None:
                return self.reply(False, "El usuario no existe.")
            return self.reply(True, "", st.user_doc(u))
        if plain[:2] == ["accounts", "register"]:
            return self.register(body, plain[2] if len(plain) > 2 else "app-user")
        if plain[:2] == ["accounts", "update"] and len(plain) >= 3:
            u = st.users.get(plain[2])
            if u is None:
                return self.reply(False, "El usuario no existe.")
            if st.find_user(body.get("user_email")) not in (None, u):
                return self.reply(False, "Ese e-mail ya está registrado.")
            for k in ("rel_userdisciplinas", "rel_userpaises", "rel_userentes"):
                if isinstance(body.get(k), list):
                    ids = [str(x.get("_id")) if isinstance(x, dict) else str(x) for x in body[k]]
                    u[k] = list(dict.fromkeys(ids))
            if "user_data" in body:
                ud = body["user_data"]
                if isinstance(ud, str):
                    try:
                        ud = json.loads(ud)
                    except ValueError:
                        ud = {}
                if isinstance(ud, dict):
                    u["user_data"] = dict(u.get("user_data") or {}, **ud)
            if body.get("user_email"):
                u["user_email"] = str(body["user_email"])
            if body.get("user_password"):
                u["user_password"] = str(body["user_password"])
            return self.reply(True, "Usuario actualizado.", st.user_doc(u))
        return self.reply(False, "Ruta de usuarios desconocida.")

    def register(self, body, role):
        st = self.store
        email = str(body.get("user_email") or body.get("user_login") or "").strip()
        if "@" not in email:
            return self.reply(False, "El e-mail no es válido.")
        if st.find_user(email) or st.find_user(body.get("user_login")):
            return self.reply(False, "Ese e-mail ya está registrado.")
        local = email.split("@")[0]
        ud = body.get("user_data")
        u = {"_id": st.new_id("usr"), "_date": now(), "user_login": str(body.get("user_login") or email),
             "user_email": email, "user_fname": str(body.get("user_fname") or local),
             "user_lname": str(body.get("user_lname") or local),
             "user_password": str(body.get("user_password") or md5(email)),
             "user_date_birth": "", "user_image": "", "user_data": ud if isinstance(ud, dict) else {},
             "rel_userdisciplinas": [], "rel_userpaises": [], "rel_userentes": [],
             "rel_userencuestas": [], "rel_userroles": role}
        st.users[u["_id"]] = u
        sid = st.open_session(u)
        return self.reply(True, "Usuario registrado.", {"sid": sid, "user_id": u["_id"], "user_fname": u["user_fname"],
                                                       "user_email": email, "user_login": u["user_login"]})

    # ---- content ----------------------------------------------------------------------
    def content_search(self, ctype, rest, body):
        st = self.store
        opts, _ = split_options(rest)
        data = search(list(st.content.get(ctype, {}).values()), body, opts)
        data["objects"] = [st.present(o) for o in data["objects"]]
        return self.reply(True, "", data)

    def content_get(self, ctype, rest):
        st = self.store
        _, plain = split_options(rest)
        ident = plain[0] if plain else ""
        if ctype == "users":
            u = st.users.get(ident) or st.find_user(ident)
            return self.reply(True, "", st.user_doc(u)) if u else self.reply(False, "El usuario no existe.")
        obj = st.content.get(ctype, {}).get(ident)
        if obj is None:
            if ctype == "like":  # the app reads {} as "not liked"
                return self.reply(True, "No le gusta todavía.", {})
            return self.reply(False, "No se encontró el contenido.")
        return self.reply(True, "", st.present(obj))

    def object_edit(self, ctype, body, query):
        st = self.store
        if ctype not in st.content:
            return self.reply(False, "Tipo de contenido desconocido.")
        items = st.content[ctype]
        ident = str(body.get("_id") or "")
        if ident in items:
            obj = items[ident]
            obj.update({k: v for k, v in body.items() if k != "_id"})
            obj["_date_modif"] = now()
            return self.reply(True, "Contenido actualizado.", [st.present(obj)])
        obj = dict(body)
        obj["_id"] = ident or st.new_id(ctype[:3])
        obj.setdefault("_date", now())
        owner = self.session_user(query) or body.get("cont_owner") or body.get("user_id")
        if owner:
            obj["cont_owner"] = owner
        items[obj["_id"]] = obj
        return self.reply(True, "Contenido guardado.", [st.present(obj)])

    def object_remove(self, ctype, body):
        items = self.store.content.get(ctype, {})
        ident = str(body.get("_id") or "")
        if items.pop(ident, None) is None:
            return self.reply(False, "No se encontró el contenido.")
        return self.reply(True, "Contenido eliminado.", [])

    # ---- media ------------------------------------------------------------------------
    def media(self, segs):
        # cdn/media/get/fotos2/<size>/<id>.jpg ; cdn/media/get/{audios2/audio,videos2/video}/<name>.<ext>
        if len(segs) < 5 or segs[1:3] != ["media", "get"]:
            return self.send(404, b"not found", "text/plain")
        name = os.path.splitext(segs[-1])[0]
        if segs[3] == "fotos2":
            return self.send(200, png(32, 32, image_colour(name)), "image/png")
        kind = {"audios2": "audio", "videos2": "video"}.get(segs[3])
        with LOCK:
            fname = self.store.media.get(kind, {}).get(name) if kind else None
        path = os.path.join(MEDIA_DIR, os.path.basename(fname)) if fname else None
        if not path or not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            blob = f.read()
        ctype = MEDIA_TYPES.get(os.path.splitext(path)[1], "application/octet-stream")
        return self.send(200, blob, ctype)

    # ---- statistics -------------------------------------------------------------------
    def analytics(self, raw, qs):
        recs = self.store.analytics
        params = dict(parse_qsl(qs, keep_blank_values=True))
        if self.command == "GET" or "list" in params:
            crit = {k: v for k, v in params.items() if k != "list"}
            found = [r for r in recs if all(str(r.get(k)) == v for k, v in crit.items())]
            return self.reply(True, "", {"totals": len(found), "page": "1", "objects": found})
        form = dict(parse_qsl(raw.decode("utf-8", "replace"), keep_blank_values=True))
        action = form.get("action", "")
        if action not in ("postClick", "postShare"):
            return self.reply(False, "Acción desconocida.")
        rec = {"_id": str(len(recs) + 1), "_date": now(), "action": action, "email": form.get("email", ""),
               "id": form.get("id", ""), "type": form.get("type", ""), "user_id": self.session_user({}) or ""}
        recs.append(rec)
        return self.reply(True, "Estadística registrada.", rec)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    Handler.store = Store(DATA_FILE)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True

    def stop(signum, frame):
        raise KeyboardInterrupt

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)  # also when started in the background (SIGINT ignored)
    print("content server listening on 127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
