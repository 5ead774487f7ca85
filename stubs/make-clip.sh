#!/usr/bin/env bash
# Makes camera.3gp, the clip the camera stand-in films: 5 s of H.263 176x144 video and AMR-NB
# audio, under 200000 bytes. Debian's ffmpeg has no AMR encoder, so the audio is 250 raw AMR-NB
# 12.2 kbit/s frames (a header byte 0x3c and 31 bytes each), muxed as they are.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
{ printf '#!AMR\n'; for i in $(seq 250); do printf '\x3c'; head -c 31 /dev/zero; done; } > "$tmp/audio.amr"
ffmpeg -v error -y -f lavfi -i testsrc=size=176x144:rate=15:duration=5 -i "$tmp/audio.amr" \
    -c:v h263 -b:v 150k -c:a copy -shortest camera.3gp
rm -r "$tmp"
