# Writes the placeholder tile images: one 30 by 30 solid PNG per cell code, in colours that tell
# the codes apart. Run from this directory: python3 MakeTiles.py
import struct, zlib

COLOURS = {2: (40, 90, 220), 5: (170, 120, 60), 12: (90, 70, 50), 13: (120, 120, 120)}

def png(rgb, size=30):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    # A darker border row and column make the cells visible.
    dark = bytes(c * 2 // 3 for c in rgb)
    rows = b''.join(b'\0' + (dark * size if y == 0 else dark + bytes(rgb) * (size - 1)) for y in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

for code, rgb in COLOURS.items():
    with open('%d.png' % code, 'wb') as f:
        f.write(png(rgb))
