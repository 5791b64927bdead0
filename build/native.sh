#!/usr/bin/env bash
# Builds native-lib (app/src/main/cpp) for this machine into $2/native, against the JDK at $1.
set -euo pipefail
mkdir -p "$2/native"
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o "$2/native/libnative-lib.so" "$(dirname "$0")"/../app/src/main/cpp/*.c
