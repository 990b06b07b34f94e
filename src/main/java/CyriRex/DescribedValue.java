package CyriRex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An AMQP 1.0 value: a type code with a value (null, uint, ulong, string, symbol) or with
 * elements (list 0xC0, map 0xC1 as key, value, ...), optionally described. Encodes to AMQP bytes.
 */
class DescribedValue
{
	private int typeCode = 0x40;
	private Object value;
	private DescribedValue descriptor;
	private final List<DescribedValue> elements = new ArrayList<>();

	public void setTypeCode(int code)
	{
		typeCode = code;
	}

	public void setDescriptor(DescribedValue desc)
	{
		descriptor = desc;
	}

	/** Sets element index of a list or map; skipped list fields are null. */
	public void setElement(DescribedValue element, int index)
	{
		while (elements.size() <= index)
			elements.add(null);
		elements.set(index, element);
	}

	/** Adds the entries of map to the map at index, or sets it there if that is not a map. */
	public void addEntries(DescribedValue map, int index)
	{
		DescribedValue old = index < elements.size() ? elements.get(index) : null;
		if (old != null && old.typeCode == 0xC1)
			old.elements.addAll(map.elements);
		else
			setElement(map, index);
	}

	public static DescribedValue ofULong(long v)
	{
		return of(0x80, v);
	}

	public static DescribedValue ofUInt(long v)
	{
		return of(0x70, v);
	}

	public static DescribedValue ofString(String v)
	{
		return of(0xA1, v);
	}

	public static DescribedValue ofSymbol(String v)
	{
		return of(0xA3, v);
	}

	public static DescribedValue ofNull()
	{
		return of(0x40, null);
	}

	private static DescribedValue of(int code, Object v)
	{
		DescribedValue d = new DescribedValue();
		d.typeCode = code;
		d.value = v;
		return d;
	}

	/** The AMQP 1.0 encoding of this value. */
	public byte[] toBytes()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			encode(new DataOutputStream(bytes));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private void encode(DataOutputStream out)
		throws IOException
	{
		if (descriptor != null)
		{
			out.writeByte(0x00);
			descriptor.encode(out);
		}
		switch (typeCode)
		{
			case 0x70:
				out.writeByte(typeCode);
				out.writeInt((int) (long) (Long) value);
				break;
			case 0x80:
				out.writeByte(typeCode);
				out.writeLong((Long) value);
				break;
			case 0xA1:
			case 0xA3:
				byte[] text = ((String) value).getBytes(typeCode == 0xA1 ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII);
				if (text.length > 255)
				{
					out.writeByte(typeCode + 0x10);
					out.writeInt(text.length);
				}
				else
				{
					out.writeByte(typeCode);
					out.writeByte(text.length);
				}
				out.write(text);
				break;
			case 0xC0:
			case 0xC1:
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream bodyOut = new DataOutputStream(body);
				for (DescribedValue e : elements)
					(e == null ? ofNull() : e).encode(bodyOut);
				if (body.size() + 1 > 255 || elements.size() > 255)
				{
					out.writeByte(typeCode + 0x10);
					out.writeInt(body.size() + 4);
					out.writeInt(elements.size());
				}
				else
				{
					out.writeByte(typeCode);
					out.writeByte(body.size() + 1);
					out.writeByte(elements.size());
				}
				body.writeTo(out);
				break;
			default:
				out.writeByte(0x40);
		}
	}
}
