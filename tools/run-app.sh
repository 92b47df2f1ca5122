#!/usr/bin/env bash
# Starts the app under Robolectric, as a user would, and shows its screen.
#   tools/run-app.sh                 build, launch the launcher activity, write target/screens/screen-0.png
#   tools/run-app.sh --activity=.crash.CrashCaughtActivity [--extras=stacktrace=boom]
#                                    start that activity (with those extras) instead of the launcher
#   tools/run-app.sh --wait=MS       let MS milliseconds of app time pass before the first PNG (4000)
#   tools/run-app.sh --speech=WORDS  speak WORDS to the microphone (espeak-ng) once the app starts
#   tools/run-app.sh --clicks=a,b    also click the views with ids a then b, one PNG after each
#   tools/run-app.sh --update=2.0    the update server offers version 2.0 and its APK file
#   tools/run-app.sh --then=.x.Y [--then-extras=...] [--then-wait=MS] [--then-clicks=a,b]
#                                    after those clicks, start that activity too
#   tools/run-app.sh --window [--seconds=N]
#                                    show it in a desktop window (mouse = touch, drag = swipe),
#                                    closing after N seconds if given; with no DISPLAY, under a
#                                    private Xvfb (apt-get install xvfb). The last frame shown is
#                                    written to target/screens/screen-last.png
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
window=false
seconds=0
for a in "$@"; do
  case "$a" in
    --window) window=true ;;
    --seconds=*) seconds=${a#--seconds=} ;;
    --clicks=*) args+=("-Dapp.clicks=${a#--clicks=}") ;;
    --activity=*) args+=("-Dapp.activity=${a#--activity=}") ;;
    --extras=*) args+=("-Dapp.extras=${a#--extras=}") ;;
    --wait=*) args+=("-Dapp.wait=${a#--wait=}") ;;
    --then=*) args+=("-Dapp.then=${a#--then=}") ;;
    --then-extras=*) args+=("-Dapp.then.extras=${a#--then-extras=}") ;;
    --then-wait=*) args+=("-Dapp.then.wait=${a#--then-wait=}") ;;
    --then-clicks=*) args+=("-Dapp.then.clicks=${a#--then-clicks=}") ;;
    --speech=*) args+=("-Dapp.speech=${a#--speech=}") ;;
    --update=*) args+=("-Dapp.update=${a#--update=}") ;;
    *) args+=("$a") ;;
  esac
done
if [ "$window" = false ]; then
  exec mvn -q test-compile exec:exec@launch "${args[@]}"
fi
args+=(-Dapp.window=true "-Dapp.window.seconds=$seconds")
if [ -n "${DISPLAY:-}" ]; then
  exec mvn -q test-compile exec:exec@launch "${args[@]}"
fi
# no display: a private Xvfb, ended by its PID when the app ends
[ "$seconds" != 0 ] || { echo "with no DISPLAY give --seconds=N" >&2; exit 2; }
command -v Xvfb >/dev/null || { echo "Xvfb missing: apt-get install xvfb" >&2; exit 1; }
display=:$(( 90 + RANDOM % 100 ))
Xvfb "$display" -screen 0 1280x1400x24 -nolisten tcp >/dev/null 2>&1 &
xvfb_pid=$!
trap 'kill "$xvfb_pid" 2>/dev/null || true' EXIT
sleep 1
DISPLAY=$display mvn -q test-compile exec:exec@launch "${args[@]}"
