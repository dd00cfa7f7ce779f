package stubs.server;

/** The API areas of the stub server, each adding its routes and data. */
class Areas {
    static void registerAll(StubServer s) throws Exception {
        new AccountApi().register(s);
        new CircleApi().register(s);
        new PatientApi().register(s);
        new ScheduleApi().register(s);
    }
}
