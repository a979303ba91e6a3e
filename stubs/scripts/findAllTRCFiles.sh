#!/bin/sh
# Stand-in for the appliance's findAllTRCFiles.sh: lists the .TRC recordings under $1 into
# $TR_DATA/trcFiles.txt and prints their count.
LIST=${TR_DATA:-/tmp/}trcFiles.txt
find "${1:?usage: findAllTRCFiles.sh dir}" -type f -iname '*.trc' > "$LIST" || exit 1
wc -l < "$LIST" | tr -d ' '
