package unnamed;

/** The sign-in plug-in that resolvers belong to. */
public interface AuthPluginHost {
}
