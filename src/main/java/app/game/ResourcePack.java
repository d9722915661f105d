package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourcePack {
	private byte[] data;
	private String[] names;
	private int[] sizes;
	private int[] offsets;
	private int count;

	public ResourcePack(String filename) {
		load(filename);
	}

	private void load(String filename) {
		data = GameUtil.readFile(filename);
		if (data != null) {
			// the pack is stored with every byte inverted
			for (int i = 0; i < data.length; i++) {
				// Every byte is inverted back before parsing, so the header and the contents are
				// read from the restored bytes.
				data[i] = (byte) ~data[i];
			}

			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				count = dis.readInt();
				names = new String[count];
				sizes = new int[count];
				offsets = new int[count];

				int total = 0;
				for (int i = 0; i < names.length; i++) {
					names[i] = dis.readUTF();
					sizes[i] = dis.readInt();
					total += sizes[i];
				}

				// entry contents are packed at the end of the file
				int offset = data.length - total;
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] = offset;
					offset += sizes[i];
				}

				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final byte[] read(String resourceName) {
		// The path up to the last '/' is dropped, so lookups match on the file name
		// alone.
		String name = resourceName.substring(
				resourceName.lastIndexOf('/') + 1,
				resourceName.length());

		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				byte[] buffer = new byte[sizes[i]];
				System.arraycopy(data, offsets[i], buffer, 0,
						buffer.length);
				return buffer;
			}
		}
		// Returns null when no entry has that name; when the load failed, names is null and the
		// loop throws.
		return null;
	}
}
