#!/bin/sh
# Stand-in for the appliance's burnSettingsCD.sh: the same as burnSettingsDVD.sh.
exec "$(dirname "$0")/burnSettingsDVD.sh" "$@"
