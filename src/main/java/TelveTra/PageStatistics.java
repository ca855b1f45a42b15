package TelveTra;

/**
 * The statistics of a V2 data page under the name PageHeaderV2 uses; see Statistics.
 */
public class PageStatistics extends Statistics {
}
