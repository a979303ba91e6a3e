#!/bin/sh
# Stand-in for the appliance's unzipSettings.sh: unzips /tmp/settings.trs into the data folder $TR_DATA.
unzip -oq /tmp/settings.trs -d "${TR_DATA:-/tmp/}" && echo "settings restored from /tmp/settings.trs"
