package pax.util;

enum ModuleType {
    baseSystem, computing, fileOperate, icc, magic, picc, port, printer
}
