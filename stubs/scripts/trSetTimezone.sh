#!/bin/sh
# Stand-in for the appliance's trSetTimezone.sh (sets /etc/localtime and the clock file). It never
# changes this machine's time zone: it checks that the zone exists and reports it.
[ -n "$1" ] && [ -f "/usr/share/zoneinfo/$1" ] || { echo "unknown time zone: $1" >&2; exit 1; }
echo "would set the time zone to $1"
