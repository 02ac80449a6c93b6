#!/bin/sh
# Starts the wrapper window (PzUltraVNCWrapper) on this machine as it runs on Windows,
# with the stand-ins in stubs/: Windows' tasklist, taskkill and cmd (stubs/windows),
# the VNC server, viewer and download site (stubs/uvnc).
# The window names its files from the folder string c:\vnc\ (as Java holds it); here
# they are files of a run folder (the argument, else a new temporary one):
# c:\vnc\pzwrapper.conf, c:\vnc\ultravnc.ini, and the programs c:\vnc\WinVnc.exe
# and c:\vnc\vncviewer.exe, linked to where unpacking writes them, the folder c:\vnc\.
# Build first with mvn -B package. The relay must run on localhost:65123.
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$stubs")
run=${1:-$(mktemp -d)}
site_port=${SITE_PORT:-65380}
mkdir -p "$run"
cd "$run"
echo "run folder: $run"
[ -f 'c:\vnc\pzwrapper.conf' ] || printf '%s\n' '<SERVER_ADDRESS>localhost<SERVER_ADDRESS/>' '<SERVER_PORT>65123<SERVER_PORT/>' > 'c:\vnc\pzwrapper.conf'
ln -sf 'c:\vnc\/WinVnc.exe' 'c:\vnc\WinVnc.exe'
ln -sf 'c:\vnc\/vncviewer.exe' 'c:\vnc\vncviewer.exe'
"$stubs/uvnc/site" "$site_port" &
site=$!
trap 'kill $site' EXIT
PATH="$run:$stubs/windows:$PATH" java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$site_port" \
	-cp "$top/target/classes:$top/target/lib/*" remote.appWrapper.implementations.ultravnc.gui.PzUltraVNCWrapper
