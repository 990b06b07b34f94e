/*
 * Decodes one folder by wiring its coders into a graph and running them in dependency order. Each
 * bind pair links one coder's stream slot to another's through a shared PipeStream; data flows
 * from the pair's inCoder to its outCoder. computeOrder wires the pipes and lists coders
 * breadth-first, starting from those that no pair feeds. decode then attaches decoder streams to
 * those source coders, attaches the caller's sink to the single coder that feeds no pair, sets
 * declared output sizes and runs the coders. The pipes collected in outputStreams are finished in
 * a finally block, so it happens on success and on failure.
 */
package CyriRex;

class FolderDecoder {
	private CoderList coders;
	/**
	 * Holds every pipe created while wiring, so closeStreams can finish all of them.
	 */
	private PipeStreamList outputStreams;
	private BindPairList bindPairs;
	private LongList unpackSizes;
	/**
	 * Coder indices in run order, appended by computeOrder. reset empties it between folders.
	 */
	private IntList orderedCoders;
	private PackStreamList packStreams;
	private ByteSource outStream;
	private String password;

	public FolderDecoder() {
		this.coders = new CoderList();
		this.outputStreams = new PipeStreamList();
		this.bindPairs = new BindPairList();
		this.unpackSizes = new LongList();
		this.orderedCoders = new IntList();
		this.packStreams = new PackStreamList();
		this.password = "";
	}

	public void addBindPair(final int inCoder, final int inIndex, final int outCoder, final int outIndex) {
		this.bindPairs.add(new BindPair(inCoder, inIndex, outCoder, outIndex));
	}

	/**
	 * With no explicit pairs, the coders are chained in index order. Three coders give the pairs
	 * 0→1 and 1→2. Each pair's pipe is handed to the writing coder as a DataSink and to the
	 * reading coder as a ByteSource.
	 */
	public void prepareStreams() {
		if (this.bindPairs.size() == 0) {
			this.addDefaultBindPairs();
		}
		for (int k = 0; k < this.bindPairs.size(); ++k) {
			final BindPair bp = this.bindPairs.get(k);
			final PipeStream sp = new PipeStream(this.password);
			this.coders.get(bp.inCoder).setStream(bp.inIndex, (DataSink) sp);
			this.coders.get(bp.outCoder).setStream(bp.outIndex, (ByteSource) sp);
			this.outputStreams.add(sp);
		}
		if (this.outStream != null) {
			final IntList cdrs = this.findSourceCoders();
			if (cdrs.size() > 0) {
				this.coders.get(cdrs.get(0)).setStream(0, this.outStream);
			}
		}
		// Each coder input slot not named by a bind pair receives a pack stream. The first such
		// slot gets packStreams[0], and each later one gets a new pipe that is added to
		// packStreams, for mergePackStreams to combine afterwards.
		if (this.packStreams.size() > 0) {
			boolean gotFirst = false;
			for (int k2 = 0; k2 < this.coders.size(); ++k2) {
				final Coder cdr = this.coders.get(k2);
				for (int l = 0; l < cdr.getStreamCounts().inCount; ++l) {
					final BindPair bp2 = this.findBindPair(k2, l);
					if (bp2 == null) {
						if (!gotFirst) {
							cdr.setStream(l, this.packStreams.get(0));
							gotFirst = true;
						} else {
							final PipeStream packStream = new PipeStream(this.password);
							this.outputStreams.add(packStream);
							cdr.setStream(l, (DataSink) packStream);
							this.packStreams.add(packStream);
						}
					}
				}
			}
		}
	}

	public void closeStreams() {
		for (int k = 0; k < this.outputStreams.size(); ++k) {
			final PipeStream s = this.outputStreams.get(k);
			if (s != null) {
				s.finish();
			}
		}
	}

	/**
	 * Must follow coders.build, because prepareStreams and the level search read the coder list.
	 * For the chain 0→1→2, the levels come out as [0], [1] and [2], and the loop stops on the
	 * empty level after that.
	 */
	public void computeOrder() {
		this.prepareStreams();
		IntList list = this.findSourceCoders();
		this.orderedCoders.addAll(list);
		while (list != null && list.size() > 0) {
			list = this.getNextLevel(list);
			this.orderedCoders.addAll(list);
		}
	}

	public void reset() {
		this.coders.clear();
		this.outputStreams.clear();
		this.bindPairs.clear();
		this.orderedCoders.clear();
		this.unpackSizes.clear();
	}

	/**
	 * The order of steps matters here. Pipes and run order must exist before decoder streams, the
	 * sink and sizes are attached. For an encrypted folder, any failure other than an abort is
	 * reported as error 105, a missing or incorrect password, whatever its real cause.
	 */
	public void decode(final Folder folder, final CoderInfoTable coderInfos, final CryptoInfo cryptoInfo,
			final DataSink outStream) {
		this.coders.build(folder.coderSpecs);
		
		this.computeOrder();
		this.assignCoderInfo(folder, coderInfos, cryptoInfo);
		this.setOutStream(outStream);
		this.setUnpackSizes(folder.unpackSizes);
		try {
			this.unpackStreams();
			this.mergePackStreams();
		} catch (AbortException e) {
			throw e;
		} catch (Exception e2) {
			if (folder.isEncrypted()) {
				throw new XmlException(105, "The password is missing or incorrect.");
			}
			throw new XmlException(e2);
		} finally {
			this.closeStreams();
		}
	}

	/**
	 * n coders give n-1 pairs, so a single coder gets none.
	 */
	private void addDefaultBindPairs() {
		for (int k = 0; k < this.coders.size() - 1; ++k) {
			this.addBindPair(k, 0, k + 1, 0);
		}
	}

	private BindPair findBindPair(final int inCoder, final int inIndex) {
		for (int k = 0; k < this.bindPairs.size(); ++k) {
			final BindPair bp = this.bindPairs.get(k);
			if (bp.inCoder == inCoder && bp.inIndex == inIndex) {
				return bp;
			}
		}
		return null;
	}

	/**
	 * Collects every coder fed by the current level, keeping one copy of each index within that
	 * level.
	 */
	private IntList getNextLevel(final IntList list) {
		final IntList nextList = new IntList();
		for (int k = 0; k < list.size(); ++k) {
			final IntList newList = this.findOutCoders(list.get(k));
			for (int i = 0; i < newList.size(); ++i) {
				if (!nextList.contains(newList.get(i))) {
					nextList.add(newList.get(i));
				}
			}
		}
		return nextList;
	}

	/**
	 * A source coder is one that is never the outCoder of any pair, so nothing pipes data into it.
	 */
	private IntList findSourceCoders() {
		final IntList newList = new IntList();
		for (int k = 0; k < this.coders.size(); ++k) {
			final IntList in = this.findInCoders(k);
			if (in.size() == 0) {
				newList.add(k);
			}
		}
		return newList;
	}

	/**
	 * A sink coder is one that is never the inCoder of any pair, so its output leaves the graph.
	 */
	private IntList findSinkCoders() {
		final IntList newList = new IntList();
		for (int k = 0; k < this.coders.size(); ++k) {
			final IntList out = this.findOutCoders(k);
			if (out.size() == 0) {
				newList.add(k);
			}
		}
		return newList;
	}

	private IntList findInCoders(final int n) {
		final IntList list = new IntList();
		for (int k = 0; k < this.bindPairs.size(); ++k) {
			if (this.bindPairs.get(k).outCoder == n) {
				list.add(this.bindPairs.get(k).inCoder);
			}
		}
		return list;
	}

	private IntList findOutCoders(final int n) {
		final IntList list = new IntList();
		for (int k = 0; k < this.bindPairs.size(); ++k) {
			if (this.bindPairs.get(k).inCoder == n) {
				list.add(this.bindPairs.get(k).outCoder);
			}
		}
		return list;
	}

	/**
	 * Runs each coder in order, then records the length of each of its input streams in
	 * unpackSizes.
	 */
	private void unpackStreams() {
		for (int i = 0; i < this.orderedCoders.size(); ++i) {
			final Coder coder = this.coders.get(this.orderedCoders.get(i));
			coder.prepare();
			coder.run();
			for (int j = 0; j < coder.getStreamCounts().inCount; ++j) {
				final long size = coder.getInStream(j).getLength();
				this.unpackSizes.add(size);
			}
		}
	}

	/**
	 * Appends the contents of each extra pack pipe onto the first, in list order. Nothing is
	 * copied when there is at most one pack pipe.
	 */
	private void mergePackStreams() {
		if (this.packStreams.size() > 1) {
			final DataSink out = this.packStreams.get(0);
			for (int i = 1; i < this.packStreams.size(); ++i) {
				final PipeStream in = (PipeStream) this.packStreams.get(i);
				copyStream(in, out);
				in.finish();
			}
		}
		this.closeStreams();
	}

	/**
	 * Copies in 4096-byte chunks until read returns zero or less.
	 */
	private static void copyStream(final PipeStream in, final DataSink out) {
		final byte[] buffer = new byte[4096];
		while (true) {
			final int nread = in.read(buffer, 0, buffer.length);
			if (nread <= 0) {
				break;
			}
			out.write(buffer, 0, nread);
		}
	}

	/**
	 * Exactly one sink coder is required. Zero or several sinks throw an exception.
	 */
	private void setOutStream(final DataSink outStreamX) {
		final IntList list = this.findSinkCoders();
		if (list.size() != 1) {
			throw new XmlException("Destination coder is not unique.");
		}
		final int index = list.get(0);
		final Coder cdr = this.coders.get(index);
		cdr.setStream(0, outStreamX);
	}

	/**
	 * globalStreamOffset numbers the inputs of all source coders one after another. If coder 0 has
	 * two inputs and coder 3 has one, they use packedStreams[0] and [1], then [2]. The
	 * single-stream flag is set only when a coder has exactly one input.
	 */
	private void assignCoderInfo(final Folder folder, final CoderInfoTable coderInfos,
			final CryptoInfo cryptoInfo) {
		final IntList list = this.findSourceCoders();
		int globalStreamOffset = 0;
		for (int k = 0; k < list.size(); ++k) {
			final Coder cdr = this.coders.get(list.get(k));
			final StreamCounts inStreams = cdr.getStreamCounts();
			for (int j = 0; j < inStreams.inCount; ++j) {
				final CoderInfo coderInfo = coderInfos.get(folder.packedStreams.get(globalStreamOffset));
				++globalStreamOffset;
				final DecoderStream dsaDecoder = new DecoderStream(cryptoInfo, coderInfo.method,
						coderInfo.properties);
				cdr.setStream(j, dsaDecoder);
				dsaDecoder.setSingleStream(inStreams.inCount == 1);
			}
		}
	}

	/**
	 * Sizes are used in coder order, then by output index within each coder. Too few sizes throw
	 * "unpacked size invalid", and extra sizes are ignored.
	 */
	private void setUnpackSizes(final LongList unpackSizes) throws XmlException {
		int j = 0;
		for (int i = 0; i < this.coders.size(); ++i) {
			final Coder cdr = this.coders.get(i);
			for (int k = 0; k < cdr.getStreamCounts().outCount; ++k) {
				if (j >= unpackSizes.size()) {
					throw new XmlException("unpacked size invalid");
				}
				cdr.getOutStream(k).setLength(unpackSizes.get(j));
				++j;
			}
		}
	}

	/**
	 * Every PipeStream created afterwards receives this password, so it must be set before decode.
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	public void release() {
	}
}
