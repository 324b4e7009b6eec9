#!/usr/bin/env bash
# Starts and stops StubServer, a local stand-in for the Renx app's backend, for running and testing the
# app here. Run from the project root:
#   bash stubs/stub.sh start            # (re)start it in the background on 127.0.0.1:$STUB_PORT (6789)
#   bash stubs/stub.sh stop             # stop it
#   bash stubs/stub.sh with <cmd...>    # start, run <cmd>, stop; exits with <cmd>'s exit code
# Everything it makes is under target/stub: server.p12 (self-signed TLS key), server.crt, truststore.p12
# (password changeit, for the app's JVM: -Djavax.net.ssl.trustStore=...), hosts (for
# -Djdk.net.hosts.file=...), release.properties (the latest release that check-update reports; edit it
# while the server runs), state/ (uploaded files), server.log (verify codes appear here) and server.pid.
set -euo pipefail

STUB_DIR=target/stub
PORT="${STUB_PORT:-6789}"
PASS=changeit
PID_FILE="$STUB_DIR/server.pid"
LOG="$STUB_DIR/server.log"

running_pid() {
    [[ -f "$PID_FILE" ]] || return 1
    local pid
    pid="$(cat "$PID_FILE")"
    [[ -n "$pid" ]] && kill -0 "$pid" 2>/dev/null && echo "$pid"
}

stop() {
    local pid
    if pid="$(running_pid)"; then
        kill "$pid"
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "stub server stopped (pid $pid)"
    fi
    rm -f "$PID_FILE"
}

make_files() {
    mkdir -p "$STUB_DIR"
    if [[ ! -f "$STUB_DIR/server.p12" ]]; then
        rm -f "$STUB_DIR/server.crt" "$STUB_DIR/truststore.p12"
        keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
            -dname CN=www.service.example \
            -ext SAN=dns:www.service.example,dns:api.service.example,dns:localhost,ip:127.0.0.1 \
            -keystore "$STUB_DIR/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" -noprompt
    fi
    if [[ ! -f "$STUB_DIR/truststore.p12" ]]; then
        keytool -exportcert -rfc -alias stub -keystore "$STUB_DIR/server.p12" -storepass "$PASS" \
            -file "$STUB_DIR/server.crt"
        keytool -importcert -noprompt -alias stub -file "$STUB_DIR/server.crt" \
            -keystore "$STUB_DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS"
    fi
    printf '127.0.0.1 localhost\n127.0.0.1 www.service.example api.service.example\n' > "$STUB_DIR/hosts"
    if [[ ! -f "$STUB_DIR/release.properties" ]]; then
        # A newer version than the app's 10000, so "check for updates" finds one.
        cat > "$STUB_DIR/release.properties" <<EOF
version_code=10001
version_name=1.0.1
update_content=1. 优化录音转写体验\\n2. 修复若干已知问题
is_force=false
download_url=https://www.service.example:$PORT/files/renx-1.0.1.apk
EOF
    fi
}

start() {
    stop
    make_files
    rm -rf "$STUB_DIR/state" # the server keeps its state in memory, so files from an earlier run are stale
    nohup java stubs/server/StubServer.java --port "$PORT" --dir "$STUB_DIR/state" \
        --keystore "$STUB_DIR/server.p12" --storepass "$PASS" \
        --release "$STUB_DIR/release.properties" > "$LOG" 2>&1 < /dev/null &
    echo $! > "$PID_FILE"
    for _ in $(seq 120); do
        # Up when our process says it listens (not some other program on the port) and the port answers.
        if grep -q "stub server listening" "$LOG" && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
            echo "stub server up on https://127.0.0.1:$PORT (pid $(cat "$PID_FILE")), log $LOG"
            return 0
        fi
        if ! running_pid > /dev/null; then break; fi
        sleep 0.5
    done
    echo "stub server did not come up on port $PORT; log:" >&2
    cat "$LOG" >&2
    stop
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    with)
        shift
        [[ $# -gt 0 ]] || { echo "usage: $0 with <command...>" >&2; exit 2; }
        trap stop EXIT
        start
        status=0
        "$@" || status=$?
        exit "$status"
        ;;
    *) echo "usage: $0 start | stop | with <command...>" >&2; exit 2 ;;
esac
