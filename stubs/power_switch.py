#!/usr/bin/env python3
"""Power-switch stand-in: a telnet server on 127.0.0.1 that keeps the on/off state of its ports.
Each line is answered with the '>' prompt: 'pshow' lists the environment and every port, 'pset PORT VALUE'
sets a port (1 on, 0 off), 'logout' answers 'Goodbye!' and closes. One connection is served at a time.
Usage: python3 stubs/power_switch.py [PORT=23]"""
import socketserver, sys

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 23
ports = {str(n): '0' for n in range(1, 9)}


class Switch(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            words = raw.replace(b'\0', b'').decode('ascii', 'replace').split()
            reply = ''
            if words == ['logout']:
                self.wfile.write(b'Goodbye!\r\n')
                return
            if words == ['pshow']:
                reply = 'Environment: 24C, 230V\r\n' + ''.join(
                    'Port %s: %s\r\n' % (n, 'ON' if v == '1' else 'OFF') for n, v in ports.items())
            elif len(words) == 3 and words[0] == 'pset' and words[1] in ports and words[2] in ('0', '1'):
                ports[words[1]] = words[2]
            elif words:
                reply = 'Invalid command: %s\r\n' % ' '.join(words)
            try:
                self.wfile.write((reply + '>').encode())
            except OSError:
                return


socketserver.TCPServer.allow_reuse_address = True
print('power switch on 127.0.0.1:%d' % PORT, flush=True)
socketserver.TCPServer(('127.0.0.1', PORT), Switch).serve_forever()
