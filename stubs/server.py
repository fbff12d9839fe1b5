#!/usr/bin/env python3
"""Replacement for the community-service web server, which can't be had here.

It holds the orders of stubs/orders.json (user id -> that user's orders) in memory and answers the
app's two requests, proxied (the absolute URL in the request line) or by plain path:
  POST /Home/PersonnelInfo                 userId, status -> that user's orders
  POST /Home/PersonnelChange/changestatus  id -> an order of status "1" becomes "2"
Usage: python3 stubs/server.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "orders.json"), encoding="utf-8") as f:
    ORDERS = json.load(f)

# The status a list asks for -> the order statuses it holds: "1" the pending orders with those
# accepted and waiting for confirmation ("2"), "3" the done ones.
LISTED = {"1": ("1", "2"), "3": ("3",)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        value = lambda key: form.get(key, [""])[0]
        path = urlsplit(self.path).path
        if path == "/Home/PersonnelInfo":
            listed = LISTED.get(value("status"), ())
            rows = [o for o in ORDERS.get(value("userId"), []) if o["status"] in listed]
            rows = [dict(o, ROW_NUMBER=str(n)) for n, o in enumerate(rows, 1)]
            reply = {"status": "1", "data": rows} if rows else {"status": "0", "message": "没有订单"}
        elif path == "/Home/PersonnelChange/changestatus":
            order = next((o for orders in ORDERS.values() for o in orders if o["id"] == value("id")), None)
            if order is None:
                reply = {"status": "0", "message": "订单不存在"}
            elif order["status"] != "1":
                reply = {"status": "0", "message": "订单已接过"}
            else:
                order["status"] = "2"
                reply = {"status": "1", "message": "接单成功，等待确认"}
        else:
            self.send_error(404)
            return
        body = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
