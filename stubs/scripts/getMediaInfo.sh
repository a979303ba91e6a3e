#!/bin/sh
# Stand-in for the appliance's getMediaInfo.sh (dvd+rw-mediainfo /dev/dvd). The disc is the folder
# $TR_DISC (no folder = no disc); its type is $TR_DISC_TYPE (default DVD+R). Prints dvd+rw-mediainfo's format.
DISC=${TR_DISC:-/media/dvd}
TYPE=${TR_DISC_TYPE:-DVD+R}
if [ ! -d "$DISC" ]; then
	echo ":-( no media mounted, exiting..." >&2
	exit 1
fi
case "$TYPE" in CD*) CAP=359847; CODE=9h ;; *) CAP=2295104; CODE=1Bh ;; esac
BYTES=$(find "$DISC" -type f -printf '%s\n' | awk '{ s += $1 } END { printf "%.0f\n", s }')
USED=$(( (BYTES + 2047) / 2048 ))
STATUS=appendable; [ "$USED" -eq 0 ] && STATUS=blank
echo "INQUIRY:                [STAND-IN][DISC FOLDER     ][1.0 ]"
echo "GET [CURRENT] CONFIGURATION:"
echo " Mounted Media:         $CODE, $TYPE"
echo "READ DISC INFORMATION:"
echo " Disc status:           $STATUS"
echo "READ TRACK INFORMATION[#1]:"
echo " Free Blocks:           $((CAP - USED))*2KB"
echo "READ CAPACITY:          $USED*2048=$((USED * 2048))"
