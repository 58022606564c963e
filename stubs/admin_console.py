#!/usr/bin/env python3
"""Admin console stand-in: serves the console's pages (stubs/admin_console/index.html) over https on
127.0.0.1, with a self-signed certificate made by openssl at start. POST /admin/login checks the email
and password against the one account below; a match sets the CM_OUTDOOR_ADMIN session cookie.
Usage: python3 stubs/admin_console.py [PORT=8443]"""
import http.server, json, os, secrets, ssl, subprocess, sys, tempfile

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8443
ACCOUNT = {'email': 'qa.admin@example.com', 'password': 'Outdoor-Wifi-1'}
PAGE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'admin_console', 'index.html')


class Console(http.server.BaseHTTPRequestHandler):
    def answer(self, status, body=b'', kind='text/plain', cookie=None):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        if cookie:
            self.send_header('Set-Cookie', 'CM_OUTDOOR_ADMIN=%s; Path=/admin; Secure' % cookie)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.split('?')[0] in ('/admin', '/admin/'):
            with open(PAGE, 'rb') as page:
                self.answer(200, page.read(), 'text/html; charset=utf-8')
        else:
            self.answer(404, b'not found')

    def do_POST(self):
        if self.path != '/admin/login':
            return self.answer(404, b'not found')
        try:
            sent = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)))
        except ValueError:
            sent = {}
        if sent == ACCOUNT:
            self.answer(200, b'signed in', cookie=secrets.token_hex(16))
        else:
            self.answer(401, b'wrong email or password')


certs = tempfile.mkdtemp(prefix='admin-console-')
cert, key = os.path.join(certs, 'cert.pem'), os.path.join(certs, 'key.pem')
subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '2', '-subj', '/CN=localhost',
                '-keyout', key, '-out', cert], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(cert, key)
server = http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Console)
server.socket = context.wrap_socket(server.socket, server_side=True)
print('admin console on https://localhost:%d/admin/' % PORT, flush=True)
server.serve_forever()
