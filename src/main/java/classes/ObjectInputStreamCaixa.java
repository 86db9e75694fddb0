package classes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a reply of the cashier PC. Every class in the stream is checked before it is loaded: a
 * name passes only when it, or the element type of an array, lies in the java. or classes.
 * packages. A single letter left after the "[" marks is a primitive array such as "[I", which
 * passes; "[Lfoo.Bar;" reduces to "foo.Bar" and is refused. A refused name, and every proxy class,
 * throws InvalidClassException.
 */
public class ObjectInputStreamCaixa extends ObjectInputStream {

	public ObjectInputStreamCaixa(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String base = desc.getName();
		if (base.startsWith("[")) {
			while (base.startsWith("[")) base = base.substring(1);
			if (base.length() == 1) return super.resolveClass(desc);
			if (base.startsWith("L") && base.endsWith(";"))
				base = base.substring(1, base.length() - 1);
		}
		if (!base.startsWith("java.") && !base.startsWith("classes."))
			throw new InvalidClassException(desc.getName(), "classe não permitida");
		return super.resolveClass(desc);
	}

	@Override
	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		throw new InvalidClassException("proxy", "classe não permitida");
	}
}
