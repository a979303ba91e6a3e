#!/bin/sh
# Stand-in for the appliance's loadSettings.sh: restores the settings from settings.trs in the disc folder $TR_DISC.
DISC=${TR_DISC:-/media/dvd}
[ -f "$DISC/settings.trs" ] || { echo "no settings on the disc ($DISC)" >&2; exit 1; }
cp "$DISC/settings.trs" /tmp/settings.trs && exec "$(dirname "$0")/unzipSettings.sh"
