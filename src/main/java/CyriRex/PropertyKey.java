package CyriRex;

/**	Typed keys of connection properties; the name is the property's name. */
public enum PropertyKey
{
	UseGMTForDates,
	PreferNETDateFormat,
	PreferNETTimeFormat,
	UseRSBTime,
	UseTimeZoneForTime,
	ReportsGMTTime,
	PreferredDateFormats,
	PreferredTimeFormats,
	SourceLocalDatetimeStringFormat,
	SourceDatetimeStringFormat,
	CheckNumericDateRanges,
	BinaryDataFormat
}
