#!/usr/bin/python3
"""Local replacement for the app's online face service (detect, findsimilars on face list
"777") and its lookup host (api_en.php / api_ru.php), for running the app on this machine.
Usage: python3 server.py PORT FACES_DIR   (Debian: python3-opencv, opencv-data)"""
import argparse, json, os, re, uuid
import cv2
import numpy as np
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

CASCADE = '/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml'
HERE = os.path.dirname(os.path.abspath(__file__))
detector = cv2.CascadeClassifier(CASCADE)
seen = {}  # faceId -> 64x64 feature of each face detect returned


def faces(img):  # [(x, y, w, h)], largest first
    gray = cv2.cvtColor(img, cv2.COLOR_BGR2GRAY)
    found = detector.detectMultiScale(gray, 1.1, 5, minSize=(30, 30))
    return sorted((tuple(map(int, f)) for f in found), key=lambda f: -f[2] * f[3])


def feature(img, box=None):
    x, y, w, h = box or (0, 0, img.shape[1], img.shape[0])
    gray = cv2.cvtColor(img[y:y + h, x:x + w], cv2.COLOR_BGR2GRAY)
    return cv2.equalizeHist(cv2.resize(gray, (64, 64), interpolation=cv2.INTER_AREA))


def similarity(a, b):  # normalized correlation, negatives count as 0
    return round(max(0.0, min(1.0, float(cv2.matchTemplate(a, b, cv2.TM_CCOEFF_NORMED)[0][0]))), 5)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'  # answers 'Expect: 100-continue' (Apache HttpClient sends it)

    def send(self, obj, code=200):
        body = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, code, name, message):
        self.send({'error': {'code': name, 'message': message}}, code)

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        lookup = re.search(r'/api_(en|ru)\.php$', url.path)
        if url.path.endswith('/detect'):
            img = cv2.imdecode(np.frombuffer(body, np.uint8), cv2.IMREAD_COLOR | cv2.IMREAD_IGNORE_ORIENTATION) if body else None
            if img is None:
                return self.error(400, 'InvalidImage', 'Decoding error, image format unsupported.')
            out = []
            for box in faces(img):
                fid = str(uuid.uuid4())
                seen[fid] = feature(img, box)
                out.append({'faceId': fid, 'faceRectangle': dict(zip(('left', 'top', 'width', 'height'), box))})
            self.send(out)
        elif url.path.endswith('/findsimilars'):
            try:
                req = json.loads(body)
                mine = seen[req['faceId']]
            except (ValueError, KeyError, TypeError):
                return self.error(400, 'BadArgument', 'Invalid request or unknown faceId.')
            if req.get('faceListId') != '777':
                return self.error(404, 'FaceListNotFound', 'Face list is not found.')
            n = max(1, min(1000, int(req.get('maxNumOfCandidatesReturned') or 20)))
            found = sorted(({'persistedFaceId': k, 'confidence': similarity(mine, f)} for k, f in face_list.items()),
                           key=lambda c: -c['confidence'])
            self.send(found[:n])
        elif lookup:
            rec = records.get(parse_qs(url.query).get('id', [''])[0], {}).get(lookup.group(1))
            self.send([{'good': rec.get('good', []), 'bad': rec.get('bad', [])}] if rec else [])
        else:
            self.error(404, 'NotFound', 'No such call: ' + url.path)


if __name__ == '__main__':
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument('port', type=int)
    ap.add_argument('faces_dir', help='images of face list "777"; persistedFaceId = file name without extension')
    args = ap.parse_args()
    if detector.empty():
        ap.error('cannot load ' + CASCADE + ' (apt-get install opencv-data)')
    face_list = {}
    for name in sorted(os.listdir(args.faces_dir)):
        img = cv2.imread(os.path.join(args.faces_dir, name), cv2.IMREAD_COLOR | cv2.IMREAD_IGNORE_ORIENTATION)
        if img is not None:
            found = faces(img)
            face_list[os.path.splitext(name)[0]] = feature(img, found[0] if found else None)
    with open(os.path.join(HERE, 'records.json'), encoding='utf-8') as f:
        records = json.load(f)
    print('face list "777":', ', '.join(face_list) or '(empty)', flush=True)
    ThreadingHTTPServer(('127.0.0.1', args.port), Handler).serve_forever()
