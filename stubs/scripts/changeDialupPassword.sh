#!/bin/sh
# Stand-in for the appliance's changeDialupPassword.sh (the dial-up modem's PPP secret). It never
# changes this machine: it reports the request without the password.
[ -n "$1" ] || { echo "no password given" >&2; exit 1; }
echo "would change the dial-up password (${#1} characters)"
