package com.onegravity.sudoku.database;

import android.content.res.AssetManager;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.dravorio.app.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SudokuLibrary {

	private static final String TAG = "SudokuLibrary";
	
	public static final int  DEFAULT_INDEX = 0;
	
	/**
	 * Entry names have the form "<difficulty>-<type>-<count>.<ext>", with no dots or dashes inside
	 * the first three parts; group 2 is the difficulty, group 3 the game type and group 4 the
	 * puzzle count. For "X-Y-120.dat" the groups are X, Y and 120.
	 */
	private static final Pattern ENTRY_NAME_PATTERN = Pattern.compile("((^[^\\.-]+)-([^\\.-]+)-([^\\.-]+))\\.(.+$)");
	/**
	 * Two 81-digit fields joined by '|', then an optional third; group 1 is taken as the notes,
	 * group 2 as the grid and group 3 as the grid options, which is null when absent.
	 */
	private static final Pattern PUZZLE_PATTERN = Pattern.compile("(\\d{81})\\|(\\d{81})\\|?+(\\d{81})?+");
	
	/**
	 * Keyed by difficulty, then game type. A difficulty not yet registered by preloadLibrary makes
	 * the outer get() return null, and getPuzzle then returns null.
	 */
	private static final HashMap<SudokuGame.Difficulty, HashMap<SudokuGame.GameType, LibraryEntry>> puzzleCache = 
		new HashMap<SudokuGame.Difficulty, HashMap<SudokuGame.GameType, LibraryEntry>>();
	
	
    /**
     * Takes the next puzzle (starting a background preload of the one after it) and inserts it
     * into the folder of that difficulty. Returns what insertSudoku returns, or -1 when no folder
     * matches either name.
     */
    public static long insertNextPuzzle(final SudokuGame.GameType gameType, final SudokuGame.Difficulty difficulty) {
        // get the next puzzle 
        SudokuGame puzzle = SudokuLibrary.getNextPuzzle(gameType, difficulty, true);
    	// lookup the sudoku group
    	PuzzleGroup puzzleGroup = SudokuDao.getFolderByName(difficulty.getNameEn());	// try the English name first 
    	if (puzzleGroup == null)
    		puzzleGroup = SudokuDao.getFolderByName(difficulty.getName());				// second try to get a group matching the name
    	if (puzzleGroup != null) {
            // store the new puzzle
    		return SudokuDao.insertSudoku(puzzleGroup.getId(), puzzle);
    	}
    	return -1;
    }
    
    /**
     * Peeks at the preloaded puzzle without consuming it; it is null until preloading has filled
     * this entry.
     */
    public static SudokuGame getPuzzle(SudokuGame.GameType gameType, Difficulty difficulty) {
		synchronized (puzzleCache) {
			HashMap<SudokuGame.GameType, LibraryEntry> entries = puzzleCache.get(difficulty);
			LibraryEntry entry = entries == null ? null : entries.get(gameType);
	    	return entry == null ? null : LibraryEntry.getPuzzle(entry);
		}
    }
    
    /** Preload all puzzles */
    
    public static void preloadLibrary() {
		Thread thread;
		// Registers every zip entry first, then fills each with its first puzzle. Any exception
		// ends the thread silently, leaving the cache partly filled.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ZipInputStream zipFile = null;
				InputStream inFile = null;
				try {			
					AssetManager assets = SudokuApplication.getAppContext().getAssets();
					inFile = assets.open("sudokulibrary.zip");
					zipFile = new ZipInputStream(inFile);
					ZipEntry entry = null;
					
					while ((entry = zipFile.getNextEntry()) != null) {
						// extract entry name components (Difficulty, GameType, numEntries) from filename
						String entryName = entry.getName();
						Matcher matcher = ENTRY_NAME_PATTERN.matcher(entryName);
						// group() is only valid after a successful match; a name that does not fit
						// throws here and stops the preload.
						matcher.matches();
						Difficulty difficulty = Difficulty.valueOf(matcher.group(2));
						GameType gameType = GameType.valueOf(matcher.group(3));

						LibraryEntry libEntry = new LibraryEntry(entry);

						HashMap<GameType, LibraryEntry> hashMap;
						synchronized (puzzleCache) {
							if (puzzleCache.containsKey(difficulty)) {
								hashMap = puzzleCache.get(difficulty);
							} else {
								hashMap = new HashMap<GameType, LibraryEntry>();
							}
							hashMap.put(gameType, libEntry);
							puzzleCache.put(difficulty, hashMap);
						}
					}
					
					// Runs only after all entries are registered, because getNextPuzzle looks up
					// the cache. preCache is false so no extra threads are started.
					for (HashMap<GameType, LibraryEntry> gameTypes : puzzleCache.values())
						for (LibraryEntry libEntry : gameTypes.values()) {
							LibraryEntry.setPuzzle(libEntry, getNextPuzzle(libEntry.sudokuType, libEntry.difficulty, false));
							DebugLog.logInfo(TAG, "Preloaded sudoku " + libEntry.difficulty.getName() + " - " + libEntry.sudokuType.getName());
						}
				} catch (Exception e) {			
					// ignore.
				} finally {
					if (inFile != null)
						try { inFile.close(); } catch (Exception e) { /* ignore. */ }
					if (zipFile != null)
						try { zipFile.close(); } catch (Exception e) { /* ignore. */ }
				}
			}
		});
		thread.start();
    }
    
	/**
	 * Get the next puzzle of the given difficulty and type.
	 * 
	 * @param gameType   the sudoku type
	 * @param difficulty the difficulty
	 * @param preCache   load the following puzzle in the background
	 * @return the puzzle
	 */
	public static SudokuGame getNextPuzzle(final GameType gameType, final SudokuGame.Difficulty difficulty,
											boolean preCache) {
		LibraryEntry entry;
		synchronized (puzzleCache) {
			entry = puzzleCache.get(difficulty).get(gameType);
		}
		
		// the preference holding the last played library index per difficulty
		PreferenceKey key;
		// The mapping follows declaration order: ordinal 0 and any ordinal above 7 use
		// LAST_PLAYED_NORMAL, so reordering GameType changes which preference is used.
		switch (gameType.ordinal()) {
			case 1 : key = PreferenceKey.LAST_PLAYED_NORMAL_X; 			break;
			case 2 : key = PreferenceKey.LAST_PLAYED_NORMAL_HYPER;  	break;
			case 3 : key = PreferenceKey.LAST_PLAYED_NORMAL_PERCENT;	break;
			case 4 : key = PreferenceKey.LAST_PLAYED_NORMAL_CENTERDOT;	break;
			case 5 : key = PreferenceKey.LAST_PLAYED_NORMAL_ASTERISK;	break;
			case 6 : key = PreferenceKey.LAST_PLAYED_NORMAL_COLOR; 		break;
			case 7 : key = PreferenceKey.LAST_PLAYED_JIGSAW; 			break;
			default :
					 key = PreferenceKey.LAST_PLAYED_NORMAL;			  
		}
		
		SudokuGame sudoku = null;
		int previousLibraryIndex;
		// Holding the key's lock makes the read-modify-write of this preference atomic for callers
		// that share the key.
		synchronized (key) {
			final int puzzleCount = entry.puzzleCount;
			String lastPlayedStr = SettingsManager.getString(key);
			// The preference holds one index per difficulty, separated by '|', and getLevel() is
			// 1-based. For "5|-1|12", level 2 reads -1 (start at random) and level 3 reads 12.
			String[] lastPlayedForType = lastPlayedStr.split("\\|+");
			previousLibraryIndex = Integer.parseInt(lastPlayedStr.split("\\|+")[difficulty.getLevel() - 1]);
			if (previousLibraryIndex < 0) {
				// nothing played yet: start at a random position
				previousLibraryIndex = (int) (Math.random() * puzzleCount);
			}
	
			String puzzle = null;
			int nextLibraryIndex;
			sudoku = LibraryEntry.getPuzzle(entry);
			// The preloaded puzzle was built by an earlier call that already advanced the stored
			// index, so the index is not advanced again.
			if (sudoku != null) {
				// set to null so that the same puzzle won't be returned twice
				LibraryEntry.setPuzzle(entry, null);
				// nextLibraryIndex remains unchanged
				nextLibraryIndex = previousLibraryIndex;
			} else {
				puzzle = readPuzzleString(entry, previousLibraryIndex, puzzleCount);
				if (puzzle != null) {
					// next library index
					nextLibraryIndex = previousLibraryIndex + 1;
					// With 100 puzzles, index 99 wraps to 0.
					nextLibraryIndex = nextLibraryIndex % puzzleCount;
				} else {
					// either previousLibraryIndex was >= entry.puzzleCount or an error occurred
					puzzle = readPuzzleString(entry, 0, puzzleCount);
					nextLibraryIndex = 0;
				}
				
				if (puzzle != null) {
					Matcher matcher = PUZZLE_PATTERN.matcher(puzzle);
					matcher.matches();
					String notes = matcher.group(1);
					String grid = matcher.group(2);
					String gridOptions = matcher.group(3);
					SudokuGame.Builder builder = new SudokuGame.Builder();
					// The id is the index after the puzzle just read, not the puzzle's own
					// position.
					builder.setId(nextLibraryIndex);
					builder.setState(SudokuGame.State.NOT_PLAYED);
					builder.setDifficulty(difficulty);
					builder.setType(gameType);
					builder.setGridString(grid);
					builder.setNotes(notes);
					builder.setGridOptions(gridOptions);
					sudoku = builder.build();
				}
			}
			
			if (sudoku != null) {
				lastPlayedForType[difficulty.getLevel() - 1] = nextLibraryIndex + "";
	
				// re-create and save the complete string (last played for each type)
				StringBuffer strBuf = new StringBuffer();
				int len = lastPlayedForType.length;
				for (int i = 0; i < len; i++)
					strBuf.append(lastPlayedForType[i] + "|");
				// "5|-1|12|" becomes "5|-1|12".
				String newLastPlayedStr = strBuf.substring(0, strBuf.length() - 1).toString();  // remove last separator
				SettingsManager.putString(key, newLastPlayedStr, true);	
				
				if (preCache) {
					// load the next puzzle for fast access in the background
					// Refills the preload slot; preCache is false so this does not start another
					// thread.
					Thread thread = new Thread(new Runnable() { 
						@Override
						public void run() {
							LibraryEntry.setPuzzle(entry, getNextPuzzle(gameType, difficulty, false));
						}
					});
					thread.start();
				}
			}
		}
		// Stamped when handed out, so a preloaded puzzle gets the time it is returned rather than
		// the time it was loaded.
		sudoku.setCreated(System.currentTimeMillis());
		return sudoku;
	}

	/**
	 * Reopens the zip on every call and scans to the entry by name. Returns null when an exception
	 * occurs or the skip stops making progress.
	 */
	private static String readPuzzleString(LibraryEntry entry, int puzzleToSkip, int puzzleCount) {
		String puzzle = null;
		byte[] bytes;
		InputStream is = null;
		try {
			// open zip file
			AssetManager assets = SudokuApplication.getAppContext().getAssets();
			InputStream inFile = assets.open("sudokulibrary.zip");
			ZipInputStream zipFile = new ZipInputStream(inFile);
			
			// position the zip stream at the library entry
            ZipEntry entryZip = null;
            while(null != (entryZip = zipFile.getNextEntry())) {
            	if (entryZip.getName().equals(entry.entryName))
            		break;
            }
			is = new BufferedInputStream(zipFile);

			// the entry starts with one length byte per puzzle, followed by the encoded puzzles
			bytes = new byte[puzzleCount];
			
			// read the lengths of all puzzles
			is.read(bytes, 0, puzzleCount);
			
			// get the number of bytes to skip to get to the requested puzzle
			long toSkip = 0;
			// The offset is the sum of the earlier lengths; with lengths 30, 28, 31, puzzle 2
			// starts 58 bytes after the length table.
			for (int i = 0; i < puzzleToSkip; ++i)
				toSkip += bytes[i];
			
			// Skip exactly length bytes
			long skipped = 0;
			long skippedLastRound = -1; 
			// skip() may skip fewer bytes than asked; loop until done or until a round skips
			// nothing.
			while (skipped < toSkip && skipped > skippedLastRound) {
				skippedLastRound = skipped;
				skipped += is.skip(toSkip - skipped);
			}
			if (skipped == toSkip) {
				// Read puzzle as byte[]
				bytes = new byte[bytes[puzzleToSkip]];
				is.read(bytes, 0, bytes.length);

				// Convert to string
				puzzle = new BoardCodec().decode(bytes, entry.sudokuType);
			}
						
		} catch (Exception e) {
			DebugLog.logError(TAG, e.getMessage(), e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e2) { /* ignore */ }
		}
		return puzzle;
	}
	
	/**
	 * A class to hold all sudoku library entry data
	 */
	private static class LibraryEntry {
		/** The extracted Difficulty of that library entry */
		private final SudokuGame.Difficulty difficulty;
		/** The extracted GameType of that library entry */
		private final SudokuGame.GameType sudokuType;
		/** The number of puzzles in that library entry */
		private final int puzzleCount;
		/** The extracted name of that library entry */
		private final String entryName;
		/** The Sudoku puzzle of that library entry (preloaded) */
		private SudokuGame puzzle;
		
		LibraryEntry(ZipEntry entry) {
			entryName = entry.getName();
			// extract entry name components (Difficulty, GameType, numEntries) from filename
			Matcher matcher = ENTRY_NAME_PATTERN.matcher(entryName);
			matcher.matches();
			difficulty = Difficulty.valueOf(matcher.group(2));
			sudokuType = GameType.valueOf(matcher.group(3));
			puzzleCount = Integer.parseInt(matcher.group(4));
			puzzle = null;
		}

		/** synchronize puzzle assignment to avoid contention with getPuzzle */
		static void setPuzzle(LibraryEntry entry, SudokuGame puzzle) {
			// Locks on the entry itself, so the preload thread and readers of this entry do not
			// interleave.
			synchronized (entry) {
				entry.puzzle = puzzle;
			}
		}
		
		/** synchronize puzzle access to avoid contention with setPuzzle */
		static SudokuGame getPuzzle(LibraryEntry entry) {
			synchronized (entry) {
				return entry.puzzle;
			}
		}
		
		@Override
		public String toString() {
			return entryName;
		}
	}

}
