#!/usr/bin/env python3
"""Writes the placeholder sprites (<id>.txt in AnimData's format and <id>.png) into this folder
and the tile images (../tiles/<code>.png). Run it from anywhere: python3 make.py"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ANIMS = 378      # the highest state the code sets is 377 (the player); every sprite gets them all
AFRAMES = 12     # the code tests phases up to 10 (Player: phase > 9)
TICKS = 2

# colour, box l t r b, body x y w h, hit x y w h per family
FAMILY = {
    'player':     (0xFF3070E0, (-16, -64, 16, 0), (-16, -64, 32, 64), (-16, -56, 56, 40)),
    'enemy':      (0xFFE03030, (-16, -64, 16, 0), (-16, -64, 32, 64), (-16, -56, 40, 40)),
    'boss':       (0xFFA030E0, (-32, -96, 32, 0), (-32, -96, 64, 96), (-32, -80, 72, 64)),
    'platform':   (0xFF996633, (-45, -15, 45, 0), (-45, -15, 90, 15), (-45, -15, 90, 15)),
    # the kind-69 mount takes a player whose feet are above its middle (Actor.updateRide)
    'mount':      (0xFFB07020, (-45, -60, 45, 0), (-45, -60, 90, 60), (-45, -60, 90, 60)),
    # the cable's hook (kind 40): the player hangs 25 px below its anchor (Actor.updateChase) and
    # must still touch it
    'hook':       (0xFF996633, (-15, -15, 15, 30), (-15, -15, 30, 45), (-15, -15, 30, 45)),
    # a link of the rope the player throws (Player.drawTrail paints one every 9 px)
    'link':       (0xFF503010, (-3, -3, 3, 3), (-3, -3, 6, 6), (-3, -3, 6, 6)),
    'zone':       (0x8030C030, (-30, -30, 30, 30), (-30, -30, 60, 60), (-30, -30, 60, 60)),
    'pickup':     (0xFFFFD700, (-12, -24, 12, 0), (-12, -24, 24, 24), (-12, -24, 24, 24)),
    'projectile': (0xFFFF8000, (-8, -8, 8, 8), (-8, -8, 16, 16), (-8, -8, 16, 16)),
    'effect':     (0xFFFFFF60, (-16, -16, 16, 16), (-16, -16, 32, 32), (-16, -16, 32, 32)),
    'blood':      (0xFF800000, (-8, -8, 8, 8), (-8, -8, 16, 16), (-8, -8, 16, 16)),
    'prompt':     (0xFFFFFFFF, (-32, -32, 32, 32), (-32, -32, 64, 64), (-32, -32, 64, 64)),
    'other':      (0xFF909090, (-16, -32, 16, 0), (-16, -32, 32, 32), (-16, -32, 32, 32)),
}
# sprite id -> family (ids as in GameEngine.spriteIds, the spriteIdsType tables and the literals)
SPRITES = {17: 'player'}
for ids, fam in (
        ((11, 23, 47, 50, 73, 85, 92, 56, 18, 34, 30, 54, 68, 22, 86), 'enemy'),
        ((29, 21, 88, 32), 'boss'),
        ((89, 66, 91, 90, 15, 13, 1, 27, 42, 46, 44, 60), 'platform'),
        ((40,), 'hook'),
        ((93,), 'mount'),
        ((10, 14, 37, 87, 7), 'zone'),
        ((4, 64), 'pickup'),
        ((51, 72), 'projectile'),
        ((61, 81, 5, 41, 53, 57, 3, 19), 'effect'),
        ((71,), 'link'),
        ((69,), 'blood'),
        ((84, 9), 'prompt'),
        ((2, 6, 16, 25, 26, 28, 31, 45, 58, 75, 76, 78, 79, 80, 94, 38, 48), 'other')):
    for i in ids:
        SPRITES[i] = fam
# animations that need another number of aframes: kind 29 waits for phase 54 in state 24; the
# player's throw-off arc (243) ends before it comes down again, in 4 aframes; the kind-32 boss
# parts' attacks and deaths (13 to 37) are short, as the fight lasts one breath (air 25)
LONG = {29: {24: 56}, 17: {243: 4}, 32: {s: 4 for s in range(13, 38)}}
# the spawners' firing states 5-9 fire on the first tick of their last aframe (tickRepeat), so it
# lasts one tick
FIRING = {30: range(5, 10), 54: range(5, 10)}
# offsets (x, y) of an animation's last aframe: the player's drop through a platform (257) ends a
# cell lower, below the platform
LAST = {17: {257: (0, 30)}}
# kind 11 hits no one while it recovers (11, 12: the variant-2 brawler is open to hits there,
# Actor.isPlayerIgnored) or is held in the grab struggle (133, 145, 134): a frame with a hit
# rectangle of no width, which the code takes for no attack
NOHIT = {11: (11, 12, 133, 134, 145)}

def png(path, w, h, argb):
    a, r, g, b = argb >> 24 & 255, argb >> 16 & 255, argb >> 8 & 255, argb & 255
    raw = b''.join(b'\0' + bytes((r, g, b, a)) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def shade(c, f):
    return c & 0xFF000000 | sum(min(255, int((c >> s & 255) * f)) << s for s in (16, 8, 0))

def sprite(i, fam):
    colour, box, body, hit = FAMILY[fam]
    png(os.path.join(HERE, '%d.png' % i), 8, 8, colour)
    out = ['# sprite %d: %s placeholder' % (i, fam)]
    # five palettes: the colour, lighter, white, darker, red (kind 29 swaps rows 0, 1 and 4)
    for c in (colour, shade(colour, 1.5), colour | 0xFFFFFF, shade(colour, 0.5), colour & 0xFF000000 | 0xFF2020):
        out.append('palette %08X' % c)
    # one frame per aframe index, as some kinds paint the aframe index (phase) as a raw frame
    frames = max([AFRAMES] + list(LONG.get(i, {}).values()))
    out += ['frame %d.png %s  %s  %s' % (i, ' '.join(map(str, box)), ' '.join(map(str, body)), ' '.join(map(str, hit)))] * frames
    if i in NOHIT:
        out += ['frame %d.png %s  %s  %d %d 0 0' % (i, ' '.join(map(str, box)), ' '.join(map(str, body)), hit[0], hit[1])]
    aframes = lambda n: ['aframe %d %d 0 0' % (k, TICKS) for k in range(n)]
    a = 0
    for anim in sorted(set(LONG.get(i, {})) | set(FIRING.get(i, ())) | set(LAST.get(i, {})) | set(NOHIT.get(i, ()))):
        n = LONG.get(i, {}).get(anim, AFRAMES)
        if anim > a:
            out += ['anim %d' % (anim - a)] + aframes(AFRAMES)
        if anim in NOHIT.get(i, ()):
            out += ['anim'] + ['aframe %d %d 0 0' % (frames, TICKS)] * n
        else:
            out += ['anim'] + aframes(n)[:-1] + ['aframe %d %d %d %d' % ((n - 1, 1 if anim in FIRING.get(i, ()) else TICKS) + LAST.get(i, {}).get(anim, (0, 0)))]
        a = anim + 1
    out += ['anim %d' % (ANIMS - a)] + aframes(AFRAMES)
    with open(os.path.join(HERE, '%d.txt' % i), 'w') as f:
        f.write('\n'.join(out) + '\n')

# tiles: cell codes 0..27 (0 empty: no image). Solid ground is 12 and up (12, 13 ramps, 14-17 and
# 24-27 slopes, 18 no footing, 19 and up walls, 20 outside the map, 21 stops and ledges), 2 water,
# 3 and 5 floors the code also stands on; the other codes under 12 get a colour each
TILES = {2: 0x803060FF, 3: 0xFFC0A060, 5: 0xFFC0A060,
         1: 0xFF60C0C0, 4: 0xFFC08040, 6: 0xFFC04040, 7: 0xFF40C040, 8: 0xFF4040C0,
         9: 0xFFC0C040, 10: 0xFFC040C0, 11: 0xFF40C0C0,
         14: 0xFF8C7A56, 15: 0xFF8C7A56, 16: 0xFF8C7A56, 17: 0xFF8C7A56, 24: 0xFF8C7A56,
         25: 0xFF8C7A56, 26: 0xFF8C7A56, 27: 0xFF8C7A56,
         18: 0xFF9A8A70, 19: 0xFF8C6A48, 20: 0xFF303030, 21: 0xFF2040A0, 23: 0xFF707070}
for code in range(1, 28):
    png(os.path.join(HERE, '..', 'tiles', '%d.png' % code), 30, 30, TILES.get(code, 0xFF6E5A46))
for i, fam in sorted(SPRITES.items()):
    sprite(i, fam)
