#!/bin/sh
# Stand-in for the appliance's eraseDVD.sh/eraseCD.sh (blanks a rewritable disc): empties the disc folder $TR_DISC.
DISC=${TR_DISC:-/media/dvd}
[ -d "$DISC" ] || { echo "no disc in the drive ($DISC)" >&2; exit 1; }
find "$DISC" -mindepth 1 -delete && echo "erased $DISC"
