#!/usr/bin/env python3
"""Stand-in for the firmware update server that R.string.firmware_base_url names: serves AmFW.json
and firmware/Am7FW/Music_Creation_v201.cyacd from www/ over HTTP on loopback.

python3 stubs/firmware-server/firmware_server.py [port (default 8817, as in the base URL)]
"""
import functools
import http.server
import os
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8817
www = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=www)
server = http.server.ThreadingHTTPServer(("localhost", port), handler)
print("firmware server on", server.server_address, flush=True)
server.serve_forever()
