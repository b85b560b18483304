#!/usr/bin/env python3
# Stand-in for the lab stirrer (a device): serves a pseudo-terminal at a fixed path (a symlink,
# default /tmp/ruehrer-stirrer) and answers the commands that de.zenvarix.isbs.netbeans.ruehrer.device.Stirrer
# sends, each ended by " \r\n", from a simulated state: the speed moves toward the set speed while the
# motor runs and back to 0 when it is stopped, the torque follows the speed, the temperature drifts.
#   python3 stubs/stirrer/stirrer.py [PATH]
import math, os, select, sys, time, tty

path = sys.argv[1] if len(sys.argv) > 1 else "/tmp/ruehrer-stirrer"
RAMP = 100.0  # rpm/s

state = {"set": 0.0, "speed": 0.0, "running": False, "t": time.time()}
t0 = state["t"]


def step():
    now = time.time()
    dt, state["t"] = now - state["t"], now
    target = state["set"] if state["running"] else 0.0
    d = max(-RAMP * dt, min(RAMP * dt, target - state["speed"]))
    state["speed"] += d


def answer(line):
    step()
    words = line.split()
    if not words:
        return None
    cmd, t = words[0], time.time() - t0
    if cmd == "IN_NAME":
        return "RUEHRER_STAND-IN"
    if cmd == "IN_PV_3":
        return "%.1f 3" % (21.0 + 0.5 * math.sin(t / 60.0) + 0.002 * state["speed"])
    if cmd == "IN_PV_4":
        return "%.0f 4" % state["speed"]
    if cmd == "IN_PV_5":
        return "%.1f 5" % (0.02 * state["speed"])
    if cmd == "IN_SP_4":
        return "%.0f 4" % state["set"]
    if cmd == "OUT_SP_4" and len(words) > 1:
        state["set"] = float(words[1])
    elif cmd == "START_4":
        state["running"] = True
    elif cmd == "STOP_4":
        state["running"] = False
    return None


def reset(name):
    # the port settings a client leaves behind would make the next client's open fail
    fd = os.open(name, os.O_RDWR | os.O_NOCTTY)
    tty.setraw(fd)
    os.close(fd)


def main():
    master, slave = os.openpty()
    name = os.ttyname(slave)
    tty.setraw(slave)
    os.close(slave)
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(name, path)
    print("stirrer stand-in on %s -> %s" % (path, name), flush=True)
    buf = b""
    try:
        while True:
            select.select([master], [], [])
            try:
                buf += os.read(master, 1024)
            except OSError:  # no client has the port open
                reset(name)
                buf = b""
                time.sleep(0.2)
                continue
            while b"\n" in buf:
                line, buf = buf.split(b"\n", 1)
                reply = answer(line.decode("ascii", "replace"))
                if reply is not None:
                    os.write(master, (reply + "\r\n").encode("ascii"))
    finally:
        os.remove(path)


if __name__ == "__main__":
    main()
