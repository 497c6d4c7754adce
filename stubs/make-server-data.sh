#!/bin/bash
# Makes the media and keyframe files of the content server stand-in's sample data (stubs/server-data):
# solid-colour videos, a tone per audio file, solid shapes on transparent PNGs. The infor.txt and list
# metadata files next to them are written by hand. Needs ffmpeg. Run from anywhere: bash stubs/make-server-data.sh
set -e
D="$(cd "$(dirname "$0")" && pwd)/server-data"
T="$D/templates"
ff() { ffmpeg -v error -y "$@"; }
W=180; H=320; FR=30; SEC=2

# video <out> <colour> [box colour]: SEC seconds of a solid colour (with a solid box), H.264, no audio
video() { ff -f lavfi -i "color=c=$2:s=${W}x$H:r=$FR:d=$SEC${3:+,drawbox=x=45:y=100:w=90:h=120:color=$3:t=fill}" \
  -c:v libx264 -pix_fmt yuv420p -preset veryslow -crf 40 "$1"; }
# tone <out> <Hz> <seconds>: AAC sine tone
tone() { ff -f lavfi -i "sine=frequency=$2:duration=$3" -ac 1 -c:a aac -b:a 24k "$1"; }
# shape <out.png> <w> <h> <colour> <x> <y> <bw> <bh>: a solid box on a transparent canvas
shape() { mkdir -p "$(dirname "$1")"; ff -f lavfi -i "color=c=black@0:s=$2x$3:d=1,format=rgba[b];color=c=$4:s=$7x$8:d=1,format=rgba[s];[b][s]overlay=$5:$6" -frames:v 1 "$1"; }
# bar <dir> <colour>: overlay frames d0..d59.png, a bar moving down over a transparent frame
bar() { mkdir -p "$1"; ff -f lavfi -i "color=c=black@0:s=${W}x$H:r=$FR:d=$SEC,format=rgba[b];color=c=$2:s=${W}x16:r=$FR:d=$SEC,format=rgba[s];[b][s]overlay=y='8+t*140':eval=frame:format=rgb" \
  -start_number 0 "$1/d%d.png"; }
# mask <dir>: mask frames d0..d59.png, opaque over the upper two thirds (the body shows there)
mask() { mkdir -p "$1"; for f in $(seq 0 $((FR * SEC - 1))); do
  [ "$f" = 0 ] && shape "$1/d0.png" $W $H white 0 0 $W 213 || cp "$1/d0.png" "$1/d$f.png"; done; }
# keys <out> <x0> <x1> <y> <rot1> <size> [alpha [rotX1 rotY1]] (alpha is written as given): one line per frame, x and rotation eased linearly
keys() { awk -v n=$((FR * SEC)) -v x0=$2 -v x1=$3 -v y=$4 -v r=$5 -v s=$6 -v a="$7" -v rx="$8" -v ry="$9" 'BEGIN {
  for (f = 0; f < n; f++) { k = f / (n - 1); printf "%d %.1f %d %.1f %d", f, x0 + (x1 - x0) * k, y, r * k, s
    if (a != "") printf " %s", a; if (rx != "") printf " %.1f %.1f", rx * k, ry * k; printf "\n" } }' > "$1"; }
# common <name> <colour>: background video, audio, example video and icon of a template
common() { mkdir -p "$T/$1"; video "$T/$1/video_background.mp4" "$2"; tone "$T/$1/audio.m4a" 440 $SEC
  video "$T/$1/video.mp4" "$2" red; shape "$T/$1.png" 90 160 "$2" 20 40 50 80; }

mkdir -p "$T" "$D/music" "$D/apps/icon"
t=two_bodies; common $t blue; shape $T/$t/body1.png 90 120 red 15 10 60 100
keys $T/$t/data1.txt 50 130 160 30 100 100; keys $T/$t/data2.txt 130 50 230 -30 80 70
mask $T/$t/mask1; bar $T/$t/data yellow; shape $T/$t/static_image.png $W $H white 10 10 40 20
t=spin_3d; common $t green; keys $T/$t/data1.txt 60 120 120 90 100 100 0 360; keys $T/$t/data2.txt 120 60 220 -90 100 80 360 0
mask $T/$t/mask1; mask $T/$t/mask2; bar $T/$t/data white
t=cut_middle; common $t purple; shape $T/$t/body1.png 90 120 orange 15 10 60 100
keys $T/$t/data1.txt 40 140 120 0 100 "100 0"; keys $T/$t/data2.txt 140 40 220 0 100 "100 0"; bar $T/$t/data cyan
t=cut_keep_bg; common $t gray; shape $T/$t/body1.png 180 320 orange 45 60 90 200; keys $T/$t/data1.txt 90 90 160 0 100
ff -f lavfi -i "color=c=teal:s=${W}x$H" -frames:v 1 $T/$t/bg_merge_1.jpg
shape $T/$t/under_fix.png $W $H navy 0 260 $W 60; shape $T/$t/top_fix.png $W $H white 0 0 $W 30
shape $T/$t/bg_fix_user.png $W $H navy 0 260 $W 60; shape $T/$t/bg_fix_user_top.png $W $H white 0 0 $W 30
t=echo_trail; common $t orange; shape $T/$t/body1.png 60 100 magenta 10 10 40 80
keys $T/$t/data1.txt 40 140 160 0 100 100; keys $T/$t/data2.txt 30 130 160 0 100 60; keys $T/$t/data3.txt 20 120 160 0 100 30
bar $T/$t/data black
t=camera_pose; mkdir -p $T/$t; tone $T/$t/audio.m4a 330 $SEC; video $T/$t/video.mp4 olive red; shape $T/$t.png 90 160 olive 20 40 50 80
t=face_swap; common $t maroon; shape $T/$t/body1.png 80 80 pink 10 10 60 60
keys $T/$t/data1.txt 60 60 120 20 100; keys $T/$t/data2.txt 120 120 220 -20 100
shape $T/$t/data/sub1.png 80 80 maroon 0 0 80 12; shape $T/$t/data/sub2.png 80 80 maroon 0 68 80 12

tone "$D/music/calm_blue.m4a" 262 4; tone "$D/music/bright_day.m4a" 392 5; tone "$D/music/short_beep.m4a" 523 1
shape "$D/apps/icon/newslideshow.png" 64 64 blue 8 8 48 48; shape "$D/apps/icon/photoframes.png" 64 64 green 8 8 48 48
