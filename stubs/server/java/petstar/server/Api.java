package petstar.server;

/** A server endpoint: answers a call with the data of its answer. */
public interface Api {
    Object handle(Call call);
}
