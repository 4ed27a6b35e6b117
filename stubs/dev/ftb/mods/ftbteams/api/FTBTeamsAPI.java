// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.FTBTeamsAPI (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

/** Entry point of FTB Teams: the team manager of the running server. */
public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        private API() {
        }

        public TeamManager getManager() {
            return manager;
        }
    }
}
