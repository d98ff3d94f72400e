#!/usr/bin/env python3
"""Stand-in for the app's SHOUTcast-style stream server on http://localhost:8000/.

The real server is not available, so this small server plays its part, on localhost only:
  /7.html       SHOUTcast 1.x status page: current,status,peak,max,unique,bitrate,song title
                (listeners are the real open connections to /stream)
  /stream       the first audio file, sent in a loop at its bitrate, as a live stream
  /list.m3u     a remote list of the URLs of the files below
  /files/NAME   each audio file given

Usage: python3 stubs/shoutcast_server.py [--port 8000] [audio-file ...]
(default file: src/main/assets/Audio46760/info.wav)
"""
import argparse
import mimetypes
import os
import threading
import time
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MAX_LISTENERS = 32
DEFAULT_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets",
                            "Audio46760", "info.wav")


def bitrate_of(path):
    """The file's bitrate in kbit/s: exact for WAV, 128 for anything else."""
    try:
        with wave.open(path) as w:
            return max(1, w.getframerate() * w.getnchannels() * w.getsampwidth() * 8 // 1000)
    except (wave.Error, EOFError):
        return 128


class Station:
    def __init__(self, files):
        self.files = {os.path.basename(f): f for f in files}
        self.stream_file = files[0]
        self.title = os.path.splitext(os.path.basename(files[0]))[0]
        self.bitrate = bitrate_of(files[0])
        self.lock = threading.Lock()
        self.listeners = []  # client addresses of the open /stream connections
        self.peak = 0

    def join(self, address):
        with self.lock:
            if len(self.listeners) >= MAX_LISTENERS:
                return False
            self.listeners.append(address)
            self.peak = max(self.peak, len(self.listeners))
            return True

    def leave(self, address):
        with self.lock:
            self.listeners.remove(address)

    def status_line(self):
        with self.lock:
            current, unique = len(self.listeners), len(set(self.listeners))
            return "%d,1,%d,%d,%d,%d,%s" % (current, self.peak, MAX_LISTENERS, unique, self.bitrate, self.title)


class Handler(BaseHTTPRequestHandler):
    station = None

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        station = self.station
        path = self.path.split("?")[0]
        if path == "/7.html":
            self.send(("<html><body>%s</body></html>" % station.status_line()).encode("utf-8"), "text/html")
        elif path == "/list.m3u":
            base = "http://localhost:%d/files/" % self.server.server_address[1]
            lines = ["#EXTM3U"] + ["#EXTINF:-1,%s\n%s%s" % (os.path.splitext(n)[0], base, n) for n in station.files]
            self.send(("\n".join(lines) + "\n").encode("utf-8"), "audio/x-mpegurl")
        elif path.startswith("/files/") and path[7:] in station.files:
            name = station.files[path[7:]]
            with open(name, "rb") as f:
                self.send(f.read(), mimetypes.guess_type(name)[0] or "audio/mpeg")
        elif path == "/stream":
            self.stream()
        else:
            self.send_error(404)

    def stream(self):
        station = self.station
        if not station.join(self.client_address[0]):
            self.send_error(503, "Server full")
            return
        try:
            self.send_response(200)
            self.send_header("Content-Type", mimetypes.guess_type(station.stream_file)[0] or "audio/mpeg")
            self.send_header("icy-br", str(station.bitrate))
            self.end_headers()
            chunk = station.bitrate * 1000 // 8 // 10  # a tenth of a second
            with open(station.stream_file, "rb") as f:
                data = f.read()
            position = 0
            while True:
                piece = data[position:position + chunk]
                position = position + chunk if position + chunk < len(data) else 0
                self.wfile.write(piece)
                self.wfile.flush()
                time.sleep(0.1 * len(piece) / chunk)
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            station.leave(self.client_address[0])


def main():
    parser = argparse.ArgumentParser(description="Stand-in SHOUTcast-style server on localhost.")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("files", nargs="*", default=[DEFAULT_FILE])
    args = parser.parse_args()
    Handler.station = Station(args.files)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("Serving on http://localhost:%d/ (7.html, stream, list.m3u)" % args.port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
