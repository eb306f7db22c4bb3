#!/usr/bin/env python3
"""Swaps two resource type ids in a resource APK.

Debian's aapt insists that type id 1 holds attributes, but the committed R.java files give the
arrays type id 1 (0x7f01....). public.xml therefore pins the arrays to a free type id, and this
script swaps them with the (empty) attribute type afterwards: it swaps the two names in the
package's type string pool and renumbers the two types' chunks.

Usage: swap_res_types.py APK ID ID    (ids as numbers, e.g. 0x0b 0x01)
"""
import shutil, struct, sys, tempfile, zipfile

RES_TABLE_PACKAGE, RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC = 0x0200, 0x0201, 0x0202


def move(arsc, old, new):
    data = bytearray(arsc)
    _, header_size, _, _ = struct.unpack_from("<HHII", data, 0)
    pos = header_size
    while pos < len(data):
        ctype, chead, csize = struct.unpack_from("<HHI", data, pos)
        if ctype == RES_TABLE_PACKAGE:
            type_strings = pos + struct.unpack_from("<I", data, pos + 268)[0]
            count = struct.unpack_from("<I", data, type_strings + 8)[0]
            offsets = type_strings + struct.unpack_from("<H", data, type_strings + 2)[0]
            if max(old, new) > count:
                raise SystemExit("type id out of range")
            a, b = offsets + 4 * (old - 1), offsets + 4 * (new - 1)
            data[a:a + 4], data[b:b + 4] = data[b:b + 4], data[a:a + 4]
            sub = pos + chead
            while sub < pos + csize:
                stype, _, ssize = struct.unpack_from("<HHI", data, sub)
                if stype in (RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC):
                    if data[sub + 8] in (old, new):
                        data[sub + 8] = old + new - data[sub + 8]
                sub += ssize
        pos += csize
    return bytes(data)


def main(apk, old, new):
    with tempfile.NamedTemporaryFile(delete=False) as tmp:
        pass
    with zipfile.ZipFile(apk) as src, zipfile.ZipFile(tmp.name, "w") as dst:
        for info in src.infolist():
            body = src.read(info)
            if info.filename == "resources.arsc":
                body = move(body, old, new)
            dst.writestr(info, body)
    shutil.move(tmp.name, apk)


if __name__ == "__main__":
    main(sys.argv[1], int(sys.argv[2], 0), int(sys.argv[3], 0))
