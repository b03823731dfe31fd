#!/usr/bin/env python3
"""Stand-in for the app's server and for the URL shortener (neither can be had here).

It serves the catalog of data.json, keeps accounts, playlists, likes, devices and push
impressions in memory, and makes images and audio on the fly. GET /stub/state shows what it
keeps, POST /stub/down (path=...) makes paths fail until POST /stub/reset reloads data.json,
for tests.
The app's server takes https only (443, with the certificate and key that with-server makes and names
in STUB_CERT and STUB_KEY); the shortener answers plain http.
Usage: server.py [port]  (plain http's port; the app's urls carry none, so 80 by default)
"""
import json, math, os, ssl, struct, sys, threading, zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
LISTS = ['featured', 'superfeatured', 'ariflist', 'genrelist', 'languagelist']
lock = threading.Lock()
state = {}


def now():
    return datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def reset():
    with open(DATA) as f:
        data = json.load(f)
    for song in data['songs']:
        song['counts_at'] = song['d']
    state.clear()
    state.update(data, devices={}, impressions=[], shortened=[], down=[], refused=[])


def png(seed):
    """A 64x64 image of one solid colour that follows from the seed."""
    rgb = bytes([(seed * 67) % 200 + 40, (seed * 131) % 200 + 40, (seed * 29) % 200 + 40])
    raw = (b'\0' + rgb * 64) * 64
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav(song_id):
    """Half a second of a tone whose pitch follows from the song id."""
    rate, freq = 8000, 200 + song_id % 50 * 10
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * freq * n / rate)) for n in range(rate // 2))
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', len(samples)) + samples)


def user_by(key, value):
    return next((u for u in state['users'] if str(u[key]) == str(value)), None)


def caller(p):
    return user_by('id', p.get('user_id', '0'))


def sync(p):
    since = p.get('date', '')
    user = caller(p)
    result = {
        'user_id': max(int(p.get('user_id', '0') or 0), 0),
        'access': user['access'] if user else True,
        'songs': sorted((s for s in state['songs'] if s['d'] > since), key=lambda s: s['d']),
        'artists': sorted((a for a in state['artists'] if a['updatedAt'] > since), key=lambda a: a['updatedAt']),
        'playlists': user['playlists'] if user else {},
        'interactions': [],
    }
    result['songs'] = [{k: v for k, v in s.items() if k != 'counts_at'} for s in result['songs']]
    for name in LISTS:
        result[name] = state[name]
    if p.get('sync_type') == '2':
        found = [l for name in LISTS for l in state[name] if str(l['id']) == p.get('entity_id')]
        if found:
            result['sync_playlist'] = {'title': found[0]['title'], 'songs': found[0]['songs']}
    ad = state.get('flashad')
    if ad and str(ad['region']) == p.get('region'):
        result.update(adimageurl=ad['image'], adclickurl=ad['click'])
    return result


def sync_counts(p):
    since = p.get('ts', '')
    changed = [s for s in state['songs'] if s['counts_at'] > since]
    return {'songs': [[s['i'], s['t'], s['l']] for s in changed], 'ts': now()}


def like(p):
    song = next((s for s in state['songs'] if str(s['i']) == p.get('song_id')), None)
    if song is None:
        return {'success': False, 'reason': 'Unknown song'}
    song['l'] = max(song['l'] + (1 if p.get('like_flag') == '1' else -1), 0)
    song['counts_at'] = now()
    return {'success': True}


def register(p):
    if user_by('email', p.get('username')):
        return {'success': False, 'reason': 'This email is already registered.'}
    user = {'id': max(u['id'] for u in state['users']) + 1, 'email': p.get('username'), 'password': p.get('password'),
            'year': p.get('year'), 'gender': p.get('gender'), 'access': True, 'playlists': {}}
    state['users'].append(user)
    return {'success': True, 'user_id': user['id']}


def login(p):
    user = user_by('email', p.get('username'))
    if user is None or user['password'] != p.get('password'):
        return {'success': False, 'reason': 'Invalid email or password'}
    return {'success': True, 'user_id': user['id'], 'playlists': user['playlists']}


def forgot(p):
    if user_by('email', p.get('email')):
        return {'success': True}
    return {'success': False, 'reason': 'No account for this email'}


def save_playlist(p):
    user = caller(p)
    if user is None:
        return {'success': False, 'reason': 'Not signed in'}
    old = user['playlists'].get(p['name'])
    user['playlists'][p['name']] = old + ',' + p['list'] if old else p['list']
    return {'success': True}


def remove_playlist(p):
    user = caller(p)
    if user is None or user['playlists'].pop(p.get('name'), None) is None:
        return {'success': False, 'reason': 'No such playlist'}
    return {'success': True}


def device(p):
    state['devices'][p.get('uuid')] = {k: p.get(k) for k in ('tmid', 'latitude', 'longitude', 'region')}
    return {'success': True}


def impression(p):
    state['impressions'].append({'pushid': p.get('pushid'), 'stage': p.get('stage')})
    return {'success': True}


ROUTES = {
    '/sync/v3/android/sync.php': sync,
    '/sync/v3/android/syncCounts.php': sync_counts,
    '/sync/v3/android/syncLikeFlag.php': like,
    '/sync/v3/android/syncDevice.php': device,
    '/sync/v3/android/logPushImpression.php': impression,
    '/json/v3/userRegister.php': register,
    '/json/v3/userLogin.php': login,
    '/json/v3/userForgotPass.php': forgot,
    '/json/v3/saveUserPlaylist.php': save_playlist,
    '/json/v3/removeUserPlaylist.php': remove_playlist,
    '/stub/state': lambda p: state,
    '/stub/reset': lambda p: reset() or {'success': True},
    '/stub/down': lambda p: state['down'].extend(p['path'].split(',')) or {'success': True},
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind='application/json', headers=()):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for header in headers:
            self.send_header(*header)
        self.end_headers()
        self.wfile.write(body)

    def handle_request(self, params):
        path = urlparse(self.path).path
        if self.headers.get('Host') == 'www.musicapp.example' and not isinstance(self.connection, ssl.SSLSocket):
            return self.send(403, b'https only', 'text/plain')
        with lock:
            if path in state['down']:
                state['refused'].append(path)
                return self.send(503, b'unavailable', 'text/plain')
            if path in ROUTES:
                return self.send(200, json.dumps(ROUTES[path](params)).encode())
            if path.startswith('/json/imgs/'):
                return self.image(path[len('/json/imgs/'):])
            if path == '/json/v3/getSong.php':
                if any(str(s['i']) == params.get('song_id') for s in state['songs']):
                    return self.send(200, wav(int(params['song_id'])), 'audio/wav')
            elif path == '/openSong.php':
                ids = params.get('sids', '').split(',')
                rows = ''.join('<li>%s</li>' % s['n'] for s in state['songs'] if str(s['i']) in ids)
                return self.send(200, ('<html><body><ul>%s</ul></body></html>' % rows).encode(), 'text/html')
            elif path == '/v3/shorten':
                state['shortened'].append(params['longUrl'])
                short = 'http://%s/s/%d' % (self.headers['Host'], len(state['shortened']))
                return self.send(200, json.dumps({'data': {'url': short}}).encode())
            elif path.startswith('/s/') and path[3:].isdigit() and 0 < int(path[3:]) <= len(state['shortened']):
                return self.send(301, b'', 'text/plain', [('Location', state['shortened'][int(path[3:]) - 1])])
        self.send(404, b'{}')

    def image(self, name):
        parts = name[:-len('.png')].split('_') if name.endswith('.png') else []
        if len(parts) == 3 and parts[1] in ('icon', 'cover') and parts[2].lstrip('-').isdigit():
            ids = {'album': [s['albumId'] for s in state['songs']], 'artist': [a['id'] for a in state['artists']]}
            if int(parts[2]) in ids.get(parts[0], []):
                return self.send(200, png(int(parts[2]) + (7 if parts[1] == 'icon' else 0)), 'image/png')
        self.send(404, b'{}')

    def do_GET(self):
        self.handle_request({k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        self.handle_request({k: v[0] for k, v in parse_qs(body).items()})

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    reset()
    tls = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.environ['STUB_CERT'], os.environ['STUB_KEY'])
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler).serve_forever()
