#!/bin/sh
# Stand-in for the appliance's burnSettingsDVD.sh/burnSettingsCD.sh: zips the settings and copies
# settings.trs into the disc folder $TR_DISC.
DISC=${TR_DISC:-/media/dvd}
[ -d "$DISC" ] || { echo "no disc in the drive ($DISC)" >&2; exit 1; }
"$(dirname "$0")/zipSettings.sh" && cp /tmp/settings.trs "$DISC/" && echo "settings burned to $DISC"
