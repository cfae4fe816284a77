#!/usr/bin/env python3
"""Builds the placeholder archives src/main/resources/RP<n>.rp from the plain inputs RP<n>.txt.

Archive layout (what ResourceArchive reads, big-endian): u8 flags (1: sizes are u32), u16 count,
count sizes, count entry flags, s32 data length, the entries one after another.
Input: one entry a top-level line, its rows indented below it (`#` starts a comment):
  image W H RRGGBB...     a flat box PNG, or equal flat bands from top to bottom
  frames IMAGE_ID         a frame table; rows `f srcX srcY texX texY w h [offX offY bw bh] [*N]`
  sheet                   an animation table; rows `a LOOPS FRAME:MS ... [*N]`
  font IMAGE_ID HEIGHT    a glyph table for the codes 32 to 126, each a box of the font image
  texts COUNT             the text table: entry n reads "#n"
  tune                    a silent MIDI tune
  level CX CY W H EXIT    a level: the camera's start, its size, the x of its exit; rows
                          `line X Y X Y ...` (a ground line's points from left to right),
                          `item KIND X Y STATE [SLOT]` (an Enemy; SLOT
                          0 unless given), `floor X Y` (a zone's floor), and
                          `chaser SLOT TYPE SPEED X Y KIND ZONE ...` (a PatrolActor and its nodes)
  empty                   an unused entry
Run: python3 res/pack.py (from the project root)."""
import glob, os, struct, zlib

def png(w, h, colours):
    rows = b''.join((b'\0' + bytes.fromhex(c) * w) * (h // len(colours)) for c in colours)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

def frame(sx, sy, tx, ty, w, h, ox=0, oy=0, bw=0, bh=0):
    return struct.pack('>10h', sx, sy, tx, ty, w, h, ox, oy, bw, bh)

def repeat(words):
    return int(words.pop()[1:]) if words and words[-1].startswith('*') else 1

def entry(head, rows):
    kind, args = head[0], head[1:]
    if kind == 'image':
        return png(int(args[0]), int(args[1]), args[2:])
    if kind == 'frames':
        out = []
        for r in rows:
            n = repeat(r)
            out += [frame(*map(int, r[1:]))] * n
        return struct.pack('>HH', int(args[0]), len(out)) + b''.join(out)
    if kind == 'sheet':
        anims = []
        for r in rows:
            n = repeat(r)
            steps = [tuple(map(int, s.split(':'))) for s in r[2:]]
            body = struct.pack('>bB', int(r[1]), len(steps)) + b''.join(struct.pack('>hh', *s) for s in steps)
            anims += [body] * n
        return struct.pack('>H', len(anims)) + b''.join(anims)
    if kind == 'font':
        height = int(args[1])
        metrics = {0: height, 1: height - 3, 2: 6}
        out = [frame(0, 0, 0, 0, 0 if c == 32 else 5, height - 2, c, 0, 4 if c == 32 else 6, metrics.get(c - 32, 0))
               for c in range(32, 127)]
        return struct.pack('>HH', int(args[0]), len(out)) + b''.join(out)
    if kind == 'texts':
        out = [('#%d' % i).encode() for i in range(int(args[0]))]
        return struct.pack('>H', len(out)) + b''.join(struct.pack('>H', len(t)) + t for t in out)
    if kind == 'tune':
        track = b'\x00\xff\x51\x03\x07\xa1\x20\x83\x00\xff\x2f\x00'
        return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    if kind == 'level':
        def part(name):
            return [list(map(int, r[1:])) for r in rows if r[0] == name]
        lines, items, floors, chasers = part('line'), part('item'), part('floor'), part('chaser')
        return (struct.pack('>5h', *map(int, args)) + struct.pack('>B', len(lines))
                + b''.join(struct.pack('>B', len(l) // 2) + struct.pack('>%dh' % len(l), *l) for l in lines)
                + struct.pack('>B', len(items)) + b''.join(struct.pack('>BhhBh', *(i + [0])[:5]) for i in items)
                + struct.pack('>B', len(floors)) + b''.join(struct.pack('>hh', *f) for f in floors)
                + struct.pack('>B', len(chasers))
                + b''.join(struct.pack('>BBBB', c[0], c[1], c[2], len(c[3:]) // 4)
                           + b''.join(struct.pack('>hhBB', *c[k:k + 4]) for k in range(3, len(c), 4)) for c in chasers))
    if kind == 'empty':
        return b''
    raise ValueError(kind)

root = os.path.dirname(os.path.abspath(__file__))
for src in sorted(glob.glob(os.path.join(root, 'RP*.txt'))):
    entries = []
    for line in open(src):
        words = line.split('#')[0].split()
        if not words:
            continue
        if line[0].isspace():
            entries[-1][1].append(words)
        else:
            entries.append((words, []))
    blobs = [entry(h, r) for h, r in entries]
    data = b''.join(blobs)
    out = (struct.pack('>BH', 1, len(blobs)) + b''.join(struct.pack('>I', len(b)) for b in blobs)
           + bytes(len(blobs)) + struct.pack('>i', len(data)) + data)
    name = os.path.basename(src)[:-4] + '.rp'
    open(os.path.join(root, '..', 'src', 'main', 'resources', name), 'wb').write(out)
