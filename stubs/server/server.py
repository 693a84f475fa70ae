#!/usr/bin/env python3
"""Stand-in for the distribution server (not the real platform).

A small HTTP server on 127.0.0.1 that serves one publication from a data folder (default: the
`data/` folder beside this file) and answers every endpoint the app calls. Every answer is computed
from the data folder, the request and what earlier requests recorded (purchases, test devices,
reports, analytics, push tokens, registered users) in a SQLite state file.

    python3 stubs/server/server.py --port 8765            # --port 0 picks a free port
    python3 stubs/server/server.py --data DIR --state FILE

It prints `Serving http://127.0.0.1:<port>/` once it listens. URL layout (base = that address):
    base + reader/3/     distribution API: application/{id}, download/{pid}/{itemId} (+ /{file}),
                         resources/{pid}, purchase/{pid}, register-push-token/{appId},
                         register-test-device/{pid}, report-a-problem, analytics-submit
    base + search/       search API: search/{pid}?q=&device_type=, download/{pid} (search database)
    base + analytics/    new analytics: submit (gzip JSON)
    base + entitlements/{pid}/   publisher login: signin_form, signin, register, signin_succeeded,
                                 signin_error (action = the `do` parameter or the last path part)
    base + images/{file} cover and icon images
Errors are JSON bodies with an HTTP status outside 2xx: {"error": "...", "code": <status>}.
"""

import argparse
import gzip
import hashlib
import html
import json
import os
import re
import sqlite3
import tempfile
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PACKAGED_TYPES = ("article", "indesign-article", "embedded-webviewer")  # sent as a zip of a folder
ZIP_TIME = (2026, 1, 1, 0, 0, 0)  # fixed, so a zip and its ETag change only with its content
TOKEN_EXPIRED = "__token_expired__"


class HttpError(Exception):
    def __init__(self, status, message, extra=None):
        super().__init__(message)
        self.status, self.body = status, dict({"error": message, "code": status}, **(extra or {}))


# ---------------------------------------------------------------------------------------------
# Publication: read from the data folder on every request, so an edit shows at the next request.

class Publication:
    def __init__(self, data_dir):
        self.dir = data_dir
        read = lambda name: json.load(open(os.path.join(data_dir, name), encoding="utf-8"))
        meta = read("project.json")
        self.project, self.durations = meta["project"], meta.get("durations", [])
        self.country_code = meta.get("countryCode", "")
        self.application_error_code = meta.get("applicationErrorCode")
        styles = read("styles.json")
        self.collection_styles, self.item_styles = styles["collectionStyles"], styles["itemStyles"]
        self.collections, self.items, self.users = read("collections.json"), read("items.json"), read("users.json")
        self.id = self.project["id"]

    def path(self, *parts):
        return os.path.join(self.dir, *parts)

    def fonts(self):
        folder = self.path("resources", "custom-fonts")
        fonts = []
        for name in sorted(os.listdir(folder)):
            stem, ext = os.path.splitext(name)
            fonts.append({"id": stem, "fontType": ext.lstrip("."), "projectId": self.id,
                          "checksum": hashlib.sha1(open(os.path.join(folder, name), "rb").read()).hexdigest()})
        return fonts

    def content_file(self, item):
        """(file name, bytes) of an item's content, or None. Article folders are zipped here."""
        content = item.get("content")
        if not content or not os.path.exists(self.path("content", content)):
            return None
        if item["contentType"] in PACKAGED_TYPES:
            return item["id"] + ".zip", zip_folder(self.path("content", content))
        return os.path.basename(content), open(self.path("content", content), "rb").read()

    def item_text(self, item):
        """The words a search finds an item by: title, summary, and its article or PDF text."""
        texts = [item.get("title", ""), item.get("summary", "")]
        content = item.get("content")
        if content and item["contentType"] in PACKAGED_TYPES:
            xml = self.path("content", content, "article.xml")
            if os.path.exists(xml):
                texts += re.findall(r"<text>(.*?)</text>", open(xml, encoding="utf-8").read(), re.S)
        elif content and item["contentType"] == "pdf":
            pdf = open(self.path("content", content), "rb").read().decode("latin-1")
            texts += re.findall(r"\((.*?)\) Tj", pdf)
        return " ".join(html.unescape(t) for t in texts)


def zip_folder(folder, prefix=""):
    out = tempfile.SpooledTemporaryFile()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as zf:
        add_folder(zf, folder, prefix)
    out.seek(0)
    return out.read()


def add_folder(zf, folder, prefix=""):
    for root, dirs, files in os.walk(folder):
        dirs.sort()
        for name in sorted(files):
            full = os.path.join(root, name)
            info = zipfile.ZipInfo(prefix + os.path.relpath(full, folder).replace(os.sep, "/"), ZIP_TIME)
            info.compress_type = zipfile.ZIP_DEFLATED
            zf.writestr(info, open(full, "rb").read())


# ---------------------------------------------------------------------------------------------
# State: what the requests recorded.

class State:
    TABLES = """
        CREATE TABLE IF NOT EXISTS purchases (project_id, device_id, product_identifier, purchased_on,
            order_id, receipt, auto_renewal, is_sandbox, recorded_at);
        CREATE TABLE IF NOT EXISTS test_devices (project_id, device_id, UNIQUE(project_id, device_id));
        CREATE TABLE IF NOT EXISTS push_tokens (app_id, device_id, token, UNIQUE(app_id, device_id));
        CREATE TABLE IF NOT EXISTS reports (app_key, support_email, email, subject, report_text, log,
            support_ticket_id, use_zendesk, fields, recorded_at);
        CREATE TABLE IF NOT EXISTS analytics_events (endpoint, app_key, device_id, event, recorded_at);
        CREATE TABLE IF NOT EXISTS users (project_id, username, password, UNIQUE(project_id, username));
    """

    def __init__(self, path):
        self.path, self.lock = path, threading.Lock()
        os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
        with self.lock, sqlite3.connect(path) as db:
            db.executescript(self.TABLES)

    def run(self, sql, params=()):
        with self.lock, sqlite3.connect(self.path) as db:
            return db.execute(sql, params).fetchall()


# ---------------------------------------------------------------------------------------------
# The answers.

class Server:
    def __init__(self, data_dir, state):
        self.data_dir, self.state = data_dir, state

    def publication(self, project_id):
        pub = Publication(self.data_dir)
        if project_id != pub.id:
            raise HttpError(404, "Invalid app key: %s" % project_id)
        return pub

    # --- who is asking and what they own

    def is_test_device(self, pub, device_id):
        return bool(device_id) and bool(self.state.run(
            "SELECT 1 FROM test_devices WHERE project_id = ? AND device_id = ?", (pub.id, device_id)))

    def owned_products(self, pub, device_id, purchases_json=None):
        owned = {row[0] for row in self.state.run(
            "SELECT product_identifier FROM purchases WHERE project_id = ? AND device_id = ?", (pub.id, device_id or ""))}
        for purchase in parse_transactions(purchases_json) if purchases_json else []:
            owned.add(purchase.get("product_identifier"))
        return owned

    def token_for(self, pub, username):
        return hashlib.sha1(("%s:%s" % (pub.id, username.lower())).encode()).hexdigest()

    def all_users(self, pub):
        users = {u["username"].lower(): u["password"] for u in pub.users}
        for username, password in self.state.run("SELECT username, password FROM users WHERE project_id = ?", (pub.id,)):
            users.setdefault(username.lower(), password)
        return users

    def token_is_valid(self, pub, token):
        return any(self.token_for(pub, name) == token for name in self.all_users(pub))

    def unlocked(self, pub, thing, owned, token_valid):
        """Free, bought (the product or any subscription duration), or opened by a login."""
        if thing.get("requiresEntitlements") and not token_valid:
            return False
        if thing.get("isFree", True):
            return True
        return token_valid or thing.get("productIdentifier") in owned or any(d["productIdentifier"] in owned for d in pub.durations)

    def visible_items(self, pub, device_id):
        test_device = self.is_test_device(pub, device_id)
        collections = {c["id"] for c in pub.collections}
        return [i for i in pub.items if i["collectionId"] in collections and (i.get("published", True) or test_device)]

    # --- application/{id}

    def application(self, project_id, query, base_url):
        pub = self.publication(project_id)
        if pub.application_error_code:
            raise HttpError(403, "The publisher's account refuses this app (code %s)" % pub.application_error_code,
                            {"code": pub.application_error_code})
        device_id = query.get("udid", "")
        owned = self.owned_products(pub, device_id, query.get("purchases"))
        token = query.get("entitlement_token", "")
        token_valid = bool(token) and self.token_is_valid(pub, token)
        log = []

        project = dict(pub.project)
        sidebar = project.pop("sidebarIcon", None)
        project.update({
            "sidebarIconUrl": base_url + "images/" + sidebar if sidebar else None,
            "entitlementsUrl": "%sentitlements/%s/" % (base_url, pub.id),
            "showUnpublished": self.is_test_device(pub, device_id),
        })

        collections = []
        for c in pub.collections:
            out = dict({"isMostRecent": False, "isRoot": False, "requiresEntitlements": False, "isOffline": False,
                        "isAtomic": False, "isHamburgerMenu": False, "isTabBar": False, "sortOrder": 0}, **c)
            out["projectId"] = pub.id
            if not c.get("isFree", True) and self.unlocked(pub, c, owned, token_valid):
                out["isFree"] = True
                log.append("collection %s unlocked for this device" % c["id"])
            collections.append(out)

        items = []
        for item in self.visible_items(pub, device_id):
            if not item.get("published", True):
                log.append("unpublished item %s shown to a test device" % item["id"])
            out = self.item_json(pub, item, base_url)
            if not item.get("isFree", True) and self.unlocked(pub, item, owned, token_valid):
                out["isFree"] = True
            items.append(out)
        log += ["item %s hidden: not published" % i["id"] for i in pub.items if i not in self.visible_items(pub, device_id)]
        project["advancedFilterLog"] = "<html><body><ul>%s</ul></body></html>" % "".join(
            "<li>%s</li>" % html.escape(line) for line in log)

        body = {
            "project": project,
            "durations": [dict(d, projectId=pub.id) for d in pub.durations],
            "fonts": pub.fonts(),
            "collectionStyles": [dict(s, projectId=pub.id) for s in pub.collection_styles],
            "collections": collections,
            "itemStyles": pub.item_styles,
            "items": items,
            "scripting": {"geo": {"CountryCode": query.get("custom_country") or pub.country_code}},
        }
        if token:
            body["entitlements"] = {"token": token if token_valid else TOKEN_EXPIRED}
        return body

    def item_json(self, pub, item, base_url):
        server_keys = ("content", "cover", "summary", "url", "published")
        out = {"isFree": True, "isMostRecent": False, "isShowInToc": True, "isShowInBrowse": True,
               "isShowInDetail": True, "sortOrder": 0, "contentSize": 0, "contentVersion": 0, "diskUsage": 0}
        out.update({k: v for k, v in item.items() if k not in server_keys})
        out.setdefault("targetCollectionId", item["collectionId"])  # the app reads an item's collection here
        for key in ("showInToc", "showInBrowse", "showInDetail"):
            if key in out:
                out["is" + key[0].upper() + key[1:]] = out.pop(key)
        content = pub.content_file(item)
        out.update({
            "projectId": pub.id,
            "hasContent": content is not None,  # a web link has no file: its url goes as contentData
            "contentSize": len(content[1]) if content else 0,
            "contentVersion": zlib.crc32(content[1]) if content else 0,
            "contentData": item.get("url"),
            "articleUrl": "%sreader/3/download/%s/%s/%s" % (base_url, pub.id, item["id"], content[0]) if content else item.get("url"),
            "sharingText": "%s - %s" % (item.get("title", ""), item.get("summary", "")),
            "updatedOn": int(os.path.getmtime(pub.path("content", item["content"]))) if content else item.get("publishedOn"),
            "createdOn": item.get("createdOn", item.get("publishedOn")),
            "textLibrary": {"title": item.get("title", ""), "summary": item.get("summary", ""),
                            "publicationdate": time.strftime("%d %B %Y", time.gmtime(item.get("publishedOn", 0))),
                            "publicationdateUTC": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(item.get("publishedOn", 0)))},
            "imageLibrary": {"cover": base_url + "images/" + item["cover"]} if item.get("cover") else {},
            "previewImageLibrary": {},
        })
        return out

    # --- download/{pid}/{itemId} and the file behind it

    def find_item(self, pub, item_id, device_id):
        for item in self.visible_items(pub, device_id):
            if item["id"] == item_id:
                return item
        raise HttpError(404, "Content item not found: %s" % item_id)

    def download_url(self, project_id, item_id, query, base_url):
        pub = self.publication(project_id)
        device_id = query.get("udid", "")
        item = self.find_item(pub, item_id, device_id)
        collection = next(c for c in pub.collections if c["id"] == item["collectionId"])
        owned = self.owned_products(pub, device_id)
        token = query.get("entitlement_token", "")
        token_valid = bool(token) and self.token_is_valid(pub, token)
        if not (self.unlocked(pub, collection, owned, token_valid) and self.unlocked(pub, item, owned, token_valid)):
            raise HttpError(403, "Content item is not purchased: %s" % item_id)
        if item["contentType"] == "weblink":
            return {"url": item["url"]}
        content = pub.content_file(item)
        if content is None:
            raise HttpError(404, "Content item has no content: %s" % item_id)
        return {"url": "%sreader/3/download/%s/%s/%s" % (base_url, pub.id, item["id"], quote(content[0]))}

    def content_bytes(self, project_id, item_id, file_name):
        pub = self.publication(project_id)
        item = next((i for i in pub.items if i["id"] == item_id), None)
        content = pub.content_file(item) if item else None
        if content is None or content[0] != file_name:
            raise HttpError(404, "File not found: %s" % file_name)
        return content[1], content_type_of(file_name)

    # --- resources/{pid}

    def resources(self, project_id, query):
        pub = self.publication(project_id)
        installed = set(filter(None, query.get("installed_fonts", "").split(",")))
        out = tempfile.SpooledTemporaryFile()
        with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as zf:
            for font in pub.fonts():
                if font["checksum"] not in installed:
                    name = "%s.%s" % (font["id"], font["fontType"])
                    info = zipfile.ZipInfo("custom-fonts/" + name, ZIP_TIME)
                    zf.writestr(info, open(pub.path("resources", "custom-fonts", name), "rb").read(), zipfile.ZIP_DEFLATED)
            add_folder(zf, pub.path("resources", "images"), "images/")
            add_folder(zf, pub.path("resources", "content-templates"), "content-templates/")
        out.seek(0)
        return out.read()

    # --- search

    def search_database(self, pub, items):
        """A SQLite file with the FTS table the app's local search reads."""
        fd, path = tempfile.mkstemp(suffix=".sqlite")
        os.close(fd)
        try:
            db = sqlite3.connect(path)
            index_items(db, pub, items)
            db.commit()
            db.close()
            return open(path, "rb").read()
        finally:
            os.remove(path)

    def search(self, project_id, query):
        pub = self.publication(project_id)
        terms = re.sub(r"[^\w\s]", " ", query.get("q", "")).split()
        if not terms:
            raise HttpError(400, "Missing search query")
        items = [i for i in self.visible_items(pub, "") if i.get("showInBrowse", True)]
        db = sqlite3.connect(":memory:")
        index_items(db, pub, items)
        found = {row[0] for row in db.execute("SELECT ContentItemUUID FROM search_index WHERE search_index MATCH ?",
                                              (" ".join(t + "*" for t in terms),))}
        return {"items": [i["id"] for i in items if i["id"] in found]}

    # --- recorded posts

    def purchase(self, project_id, form):
        pub = self.publication(project_id)
        if form.get("app_key") != pub.id:
            raise HttpError(400, "Invalid app key: %s" % form.get("app_key"))
        transactions = parse_transactions(form.get("transactions", ""))
        for t in transactions:
            if not t.get("product_identifier"):
                raise HttpError(400, "Transaction without product_identifier")
        for t in transactions:
            self.state.run("INSERT INTO purchases VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                           (pub.id, form.get("udid", ""), t["product_identifier"], t.get("purchased_on"), t.get("order_id"),
                            t.get("receipt"), t.get("auto_renewal"), t.get("is_sandbox_transaction"), int(time.time())))
        return {"result": "ok", "error": "", "recorded": len(transactions)}

    def register_push_token(self, app_id, form):
        if not form.get("token"):
            raise HttpError(400, "Missing token", {"result": "error"})
        self.state.run("INSERT OR REPLACE INTO push_tokens VALUES (?, ?, ?)", (app_id, form.get("udid", ""), form["token"]))
        return {"result": "ok", "error": ""}

    def register_test_device(self, project_id, form):
        try:
            pub = self.publication(project_id)
        except HttpError as e:
            raise HttpError(404, str(e), {"result": "error"})
        if not form.get("udid"):
            raise HttpError(400, "Missing device id (udid)", {"result": "error"})
        self.state.run("INSERT OR IGNORE INTO test_devices VALUES (?, ?)", (pub.id, form["udid"]))
        return {"result": "ok", "error": ""}

    def report_a_problem(self, form):
        if not form.get("app_key"):
            raise HttpError(400, "Invalid app key: missing app_key")
        if not (form.get("report_text") or form.get("email")):
            raise HttpError(400, "Empty report")
        self.state.run("INSERT INTO reports VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                       (form["app_key"], form.get("support_email"), form.get("email"), form.get("subject"),
                        form.get("report_text"), form.get("log"), form.get("support_ticket_id"), form.get("use_zendesk"),
                        json.dumps(form, sort_keys=True), int(time.time())))
        ticket = self.state.run("SELECT count(*) FROM reports")[0][0]
        return {"result": "ok", "error": "", "ticket": ticket}

    def analytics(self, endpoint, payload):
        try:
            data = json.loads(payload)
        except ValueError:
            raise HttpError(400, "Analytics body is not JSON")
        if endpoint == "analytics-submit":
            if not data.get("appKey"):
                raise HttpError(400, "Invalid app key: missing appKey")
            events = [data.get("analyticsData")]
            app_key, device_id = data["appKey"], data.get("uuid") or data.get("udid")
        else:
            events = data if isinstance(data, list) else data.get("events", [data])
            app_key = data.get("appKey", "") if isinstance(data, dict) else ""
            device_id = data.get("uuid", "") if isinstance(data, dict) else ""
        for event in events:
            self.state.run("INSERT INTO analytics_events VALUES (?, ?, ?, ?, ?)",
                           (endpoint, app_key, device_id, json.dumps(event, sort_keys=True), int(time.time())))
        return {"result": "ok", "error": "", "stored": len(events)}

    # --- entitlements (the publisher's login)

    def entitlements(self, project_id, action, params):
        pub = self.publication(project_id)
        username, password = params.get("username", params.get("email", "")), params.get("password", "")
        if action == "signin":
            users = self.all_users(pub)
            if not username or users.get(username.lower()) != password:
                raise HttpError(401, "Login error: wrong user name or password")
            return {"token": self.token_for(pub, username)}
        if action == "register":
            if not username or len(password) < 4:
                raise HttpError(400, "Login error: a user name and a password of 4 or more characters are needed")
            if username.lower() in self.all_users(pub):
                raise HttpError(409, "Login error: this user name is taken")
            self.state.run("INSERT INTO users VALUES (?, ?, ?)", (pub.id, username.lower(), password))
            return {"token": self.token_for(pub, username)}
        token = params.get("token", "")
        if action == "signin_form" and not (token and self.token_is_valid(pub, token)):
            return page(pub.project["entitlementsLoginTitle"], "<p>%s</p>" % html.escape(pub.project["entitlementsLoginDescription"]) +
                        '<form method="get"><input type="hidden" name="do" value="signin">'
                        '<p><input name="username" placeholder="E-mail"></p><p><input name="password" type="password" placeholder="Password"></p>'
                        '<p><button type="submit">Sign in</button></p></form><p><a href="tp-close:">Close</a></p>')
        if action in ("signin_form", "signin_succeeded"):
            return page(pub.project["entitlementsLogoutTitle"], "<p>%s</p>" % html.escape(pub.project["entitlementsLogoutDescription"]) +
                        '<p><a href="tp-entitlements-clear-token:">Sign out</a></p><p><a href="tp-close:">Close</a></p>')
        if action == "signin_error":
            return page("Sign in failed", "<p>%s</p><p><a href=\"tp-entitlements-signin:\">Try again</a></p>" % html.escape(params.get("error", "")))
        raise HttpError(404, "Unknown entitlements action: %s" % action)


def index_items(db, pub, items):
    """The full-text table the app's local search queries: search_index MATCH '<word>*'."""
    db.execute("CREATE VIRTUAL TABLE search_index USING fts4(ContentItemUUID, Title, Body)")
    db.executemany("INSERT INTO search_index (ContentItemUUID, Title, Body) VALUES (?, ?, ?)",
                   [(i["id"], i.get("title", ""), pub.item_text(i)) for i in items])


def parse_transactions(text):
    try:
        value = json.loads(text)
    except ValueError:
        raise HttpError(400, "transactions is not a JSON array")
    if not isinstance(value, list):
        raise HttpError(400, "transactions is not a JSON array")
    return [t for t in value if isinstance(t, dict)]


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
            % (html.escape(title), html.escape(title), body)).encode()


def content_type_of(name):
    return {"zip": "application/zip", "pdf": "application/pdf", "png": "image/png", "jpg": "image/jpeg",
            "mp4": "video/mp4", "sqlite": "application/x-sqlite3"}.get(name.rsplit(".", 1)[-1].lower(), "application/octet-stream")


# ---------------------------------------------------------------------------------------------
# HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = "DistributionStandIn/1"
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        app = self.server.app
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        base_url = "http://%s/" % self.headers.get("Host", "%s:%d" % self.server.server_address[:2])
        try:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)) if method == "POST" else b""
            if self.headers.get("Content-Encoding", "") == "gzip" or body[:2] == b"\x1f\x8b":
                body = gzip.decompress(body)
            form = dict(query)
            if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
                form.update({k: v[-1] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
            route = tuple(parts[:3]) if parts[:2] == ["reader", "3"] else tuple(parts[:1])
            rest = parts[len(route):]

            if method == "GET" and route == ("reader", "3", "application") and len(rest) == 1:
                self.send_json(app.application(rest[0][:-5] if rest[0].endswith(".json") else rest[0], query, base_url), etag=True)
            elif method == "GET" and route == ("reader", "3", "download") and len(rest) == 2:
                self.send_json(app.download_url(rest[0], rest[1], query, base_url))
            elif method == "GET" and route == ("reader", "3", "download") and len(rest) == 3:
                self.send_bytes(*app.content_bytes(*rest), ranges=True)
            elif method == "GET" and route == ("reader", "3", "resources") and len(rest) == 1:
                self.send_bytes(app.resources(rest[0], query), "application/zip", etag=True)
            elif method == "POST" and route == ("reader", "3", "purchase") and len(rest) == 1:
                self.send_json(app.purchase(rest[0], form))
            elif method == "POST" and route == ("reader", "3", "register-push-token") and len(rest) == 1:
                self.send_json(app.register_push_token(rest[0], form))
            elif method == "POST" and route == ("reader", "3", "register-test-device") and len(rest) == 1:
                self.send_json(app.register_test_device(rest[0], form))
            elif method == "POST" and route == ("reader", "3", "report-a-problem") and not rest:
                self.send_json(app.report_a_problem(form))
            elif method == "POST" and route == ("reader", "3", "analytics-submit") and not rest:
                self.send_json(app.analytics("analytics-submit", body))
            elif method == "POST" and route == ("analytics",) and rest == ["submit"]:
                self.send_json(app.analytics("submit", body))
            elif method == "GET" and route == ("search",) and len(rest) == 2 and rest[0] == "search":
                self.send_json(app.search(rest[1], query))
            elif method == "GET" and route == ("search",) and len(rest) == 2 and rest[0] == "download":
                pub = app.publication(rest[1])
                self.send_bytes(app.search_database(pub, app.visible_items(pub, query.get("udid", ""))),
                                "application/x-sqlite3", etag=True)
            elif route == ("entitlements",) and rest:
                action = form.get("do") or (rest[1] if len(rest) > 1 else "signin_form")
                answer = app.entitlements(rest[0], action, form)
                if isinstance(answer, bytes):
                    self.send_bytes(answer, "text/html; charset=utf-8")
                else:
                    self.send_json(answer)
            elif method == "GET" and route == ("images",) and len(rest) == 1:
                path = os.path.join(app.data_dir, "images", os.path.basename(rest[0]))
                if not os.path.isfile(path):
                    raise HttpError(404, "Image not found: %s" % rest[0])
                self.send_bytes(open(path, "rb").read(), content_type_of(path), etag=True)
            else:
                raise HttpError(404, "Not found: %s %s" % (method, url.path))
        except HttpError as e:
            self.send_json(e.body, status=e.status)
        except Exception as e:  # a fault of the stand-in itself still answers in the app's error form
            self.log_error("%r", e)
            self.send_json({"error": "Server error: %s" % e, "code": 500}, status=500)

    def send_json(self, value, status=200, etag=False):
        self.send_bytes(json.dumps(value, indent=1).encode("utf-8"), "application/json; charset=utf-8", status, etag)

    def send_bytes(self, data, content_type, status=200, etag=False, ranges=False):
        headers = {"Content-Type": content_type}
        if etag:
            tag = '"%s"' % hashlib.sha1(data).hexdigest()
            headers.update({"ETag": tag, "Cache-Control": "no-cache"})
            if self.headers.get("If-None-Match") == tag:
                return self.answer(304, {"ETag": tag, "Cache-Control": "no-cache"}, b"")
        if ranges:
            headers["Accept-Ranges"] = "bytes"
            match = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
            if match:
                start, end = int(match.group(1)), int(match.group(2) or len(data) - 1)
                if start >= len(data):
                    headers["Content-Range"] = "bytes */%d" % len(data)
                    return self.answer(416, headers, json.dumps({"error": "Range not satisfiable", "code": 416}).encode())
                headers["Content-Range"] = "bytes %d-%d/%d" % (start, min(end, len(data) - 1), len(data))
                status, data = 206, data[start:end + 1]
        self.answer(status, headers, data)

    def answer(self, status, headers, data):
        self.send_response(status)
        for key, value in headers.items():
            self.send_header(key, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the distribution server")
    parser.add_argument("--port", type=int, default=8765, help="port on 127.0.0.1; 0 picks a free one")
    parser.add_argument("--data", default=os.path.join(HERE, "data"), help="the publication's data folder")
    parser.add_argument("--state", default=os.path.join(HERE, "state", "state.sqlite"),
                        help="SQLite file for what requests record")
    args = parser.parse_args()
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.daemon_threads = True
    httpd.app = Server(os.path.abspath(args.data), State(args.state))
    print("Serving http://127.0.0.1:%d/" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
