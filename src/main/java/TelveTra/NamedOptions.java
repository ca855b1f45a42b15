/*
 * Pairs a name with a ColumnFlags value and answers each flag query from that value. copy builds a
 * new instance that shares the same name and flags object.
 */
package TelveTra;

class NamedOptions extends OptionBase
{
	private String name;
	private ColumnFlags options;
	
	public NamedOptions(String name, ColumnFlags options)
	{
		this.name = name;
		this.options = options;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean hasFirstFlag()
	{
		return options.firstFlag();
	}

	@Override
	public boolean hasSecondFlag()
	{
		return options.secondFlag();
	}

	@Override
	public boolean hasThirdFlag()
	{
		return options.thirdFlag();
	}

	@Override
	public boolean hasFourthFlag()
	{
		return options.fourthFlag();
	}

	@Override
	public boolean hasFifthFlag()
	{
		return options.fifthFlag();
	}

	@Override
	public ColumnFlags getFlags()
	{
		return options;
	}

	@Override
	protected OptionBase copy()
	{
		return new NamedOptions(name, options);
	}
}
