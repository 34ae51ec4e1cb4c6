#!/bin/bash
# Stand-in for the SSH side (exec, shell, scp) of an XM/XT/XTB scale: Debian's openssh-server, listening on
# 127.0.0.1 port 22 only, with a test user that has a password and /bin/sh, and the key exchange, host key and
# MAC algorithms that Ganymed SSH-2 262 speaks added to OpenSSH's defaults. Run as root; it starts sshd.
# The user and password are those the tests and the example process definitions use.
set -e
SCALE_USER=${SCALE_USER:-scaletest}
SCALE_PASSWORD=${SCALE_PASSWORD:-scaletest}
DIR=/etc/ssh/scale-standin

if ! command -v sshd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server openssh-client >/dev/null
fi
id "$SCALE_USER" >/dev/null 2>&1 || useradd -m -s /bin/sh "$SCALE_USER"
echo "$SCALE_USER:$SCALE_PASSWORD" | chpasswd

mkdir -p "$DIR" /run/sshd
[ -f "$DIR/ssh_host_rsa_key" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$DIR/ssh_host_rsa_key"
cat > "$DIR/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port 22
HostKey $DIR/ssh_host_rsa_key
HostKeyAlgorithms +ssh-rsa
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group1-sha1
MACs +hmac-sha1
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
PidFile /run/sshd-scale-standin.pid
Subsystem sftp internal-sftp
CONF
if [ -f /run/sshd-scale-standin.pid ] && kill -0 "$(cat /run/sshd-scale-standin.pid)" 2>/dev/null; then
    kill "$(cat /run/sshd-scale-standin.pid)"
    sleep 1
fi
/usr/sbin/sshd -f "$DIR/sshd_config"
