package callara.client.android.library.statistics;

/**
 * The common type of a statistics event handed to StatisticsController: an UmengStatistics
 * (numbered event) or a YcStatistics (named event).
 */
public abstract class BaseStatistics {
}
