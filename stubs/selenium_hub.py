#!/usr/bin/env python3
"""Selenium hub stand-in: serves http://127.0.0.1:PORT/wd/hub by relaying to a chromedriver it starts
(Debian's chromium, headless). Like a grid with Chrome nodes alone, it refuses a new session for any other
browser; a Chrome session gets the local chromium's capabilities in place of the ones it asks for. Every
other request and answer passes unchanged.
Usage: python3 stubs/selenium_hub.py [PORT=4444]   (chromedriver listens on PORT+1)"""
import atexit, http.client, http.server, json, signal, socket, subprocess, sys, time

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 4444
DRIVER_PORT = PORT + 1
CHROME_ARGS = ['--headless', '--no-sandbox', '--disable-gpu', '--disable-dev-shm-usage', '--disable-quic',
               '--disable-background-networking', '--disable-component-update', '--disable-sync', '--no-first-run']

driver = subprocess.Popen(['/usr/bin/chromedriver', '--port=%d' % DRIVER_PORT, '--url-base=/wd/hub'],
                          stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
atexit.register(driver.terminate)
signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
for _ in range(100):
    try:
        socket.create_connection(('127.0.0.1', DRIVER_PORT), 0.2).close()
        break
    except OSError:
        time.sleep(0.1)


def chrome_session():
    caps = {'browserName': 'chrome', 'acceptInsecureCerts': True,
            'goog:chromeOptions': {'binary': '/usr/bin/chromium', 'args': CHROME_ARGS}}
    return {'capabilities': {'alwaysMatch': caps, 'firstMatch': [{}]}, 'desiredCapabilities': caps}


class Hub(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def relay(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.command == 'POST' and self.path.rstrip('/') == '/wd/hub/session':
            asked = json.loads(body or b'{}').get('desiredCapabilities', {}).get('browserName')
            if asked != 'chrome':
                refusal = {'value': {'error': 'session not created', 'message': 'no node serves %s' % asked,
                                     'stacktrace': ''}}
                return self.reply(500, [('Content-Type', 'application/json; charset=utf-8')],
                                  json.dumps(refusal).encode())
            body = json.dumps(chrome_session()).encode()
        headers = {k: v for k, v in self.headers.items() if k.lower() not in ('host', 'content-length', 'connection')}
        conn = http.client.HTTPConnection('127.0.0.1', DRIVER_PORT, timeout=600)
        conn.request(self.command, self.path, body if self.command in ('POST', 'PUT') else None, headers)
        answer = conn.getresponse()
        data = answer.read()
        conn.close()
        self.reply(answer.status, [(k, v) for k, v in answer.getheaders()
                                   if k.lower() not in ('transfer-encoding', 'connection', 'content-length')], data)

    def reply(self, status, headers, data):
        self.send_response(status)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = do_PUT = relay

    def log_message(self, fmt, *args):
        sys.stderr.write('hub: ' + fmt % args + '\n')


print('hub on http://127.0.0.1:%d/wd/hub, chromedriver on port %d' % (PORT, DRIVER_PORT), flush=True)
http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Hub).serve_forever()
