#!/usr/bin/env bash
# Native library stand-ins: CaptureActivity loads libiconv (System.loadLibrary("iconv")) in its
# static block, a device library that can't be had here. An empty shared library built for this
# machine (gcc targets the host: Arm or x86) stands in; surefire's argLine puts
# <build>/native on java.library.path. Nothing binary is committed.
# usage: native-stand-ins.sh <project.build.directory>
set -euo pipefail
DIR=$1/native
mkdir -p "$DIR"
if [ ! -s "$DIR/libiconv.so" ]; then
  command -v gcc >/dev/null 2>&1 || { echo "ERROR: need gcc: apt-get install -y gcc" >&2; exit 1; }
  echo '/* stand-in for the device libiconv: loaded, never called */' > "$DIR/iconv-stand-in.c"
  gcc -shared -fPIC -o "$DIR/libiconv.so" "$DIR/iconv-stand-in.c"
fi
# Fresco's image pipeline keeps image bytes in NativeMemoryChunk (libimagepipeline):
# stubs/native/imagepipeline-stand-in.c does its memory calls over the C heap.
if [ ! -s "$DIR/libimagepipeline.so" ]; then
  JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
  gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$DIR/libimagepipeline.so" \
    "$(dirname "$0")/../stubs/native/imagepipeline-stand-in.c"
fi
