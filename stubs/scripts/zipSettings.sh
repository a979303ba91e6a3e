#!/bin/sh
# Stand-in for the appliance's zipSettings.sh: zips the settings folder $TR_DATA/xml into /tmp/settings.trs.
cd "${TR_DATA:-/tmp/}" || exit 1
rm -f /tmp/settings.trs
zip -qr /tmp/settings.trs xml && echo "settings saved to /tmp/settings.trs"
