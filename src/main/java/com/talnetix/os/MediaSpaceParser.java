/*
 * Reads the first line of a stream, splits it into a media type and three block counts, and
 * returns them as a MediaSpaceProcessObject, logging the raw line and parsed values at debug
 * level.
 */
package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class MediaSpaceParser extends SimpleProcessParser{

	private static Logger _log = Logger.getLogger("com.talnetix.os");
	
	// Reads one line of the form "<mediaType> <used> <free> <total>"; unparsable counts stay 0
	@Override
	public ProcessObject parseInputStream(InputStream ios) throws IOException{
		
		// The reader decodes bytes with the platform default charset.
		InputStreamReader inputStreamReader = new InputStreamReader(ios);
		BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
		StringTokenizer st;
		long freeBlocks = 0;
		long totalBlocks = 0;
		long usedBlocks = 0;
		String mediaType;
		String blocksToken;
		
		// Only the first line is read. An empty stream gives null, which makes the StringTokenizer
		// constructor throw NullPointerException.
		String line = bufferedReader.readLine();
		_log.debug( "Parsing: " + line );
		st = new StringTokenizer( line );
		// Fewer than four whitespace-separated tokens makes nextToken throw
		// NoSuchElementException, and tokens after the fourth are ignored.
		mediaType = st.nextToken();
		
		blocksToken = st.nextToken();
		try{
			// A non-numeric count is swallowed and stays 0, so a 0 may mean unparsable rather than
			// empty.
			usedBlocks = Long.parseLong( blocksToken );
		}catch( NumberFormatException e ){}
		
		blocksToken = st.nextToken();
		try{
			freeBlocks = Long.parseLong( blocksToken );
		}catch( NumberFormatException e ){}
		
		// For example, "disk 100 abc 300" gives used=100, free=0 and total=300.
		blocksToken = st.nextToken();
		try{
			totalBlocks = Long.parseLong( blocksToken );
		}catch( NumberFormatException e ){}
		
		
		_log.debug( mediaType + " space: used=" + usedBlocks + ", free=" + freeBlocks + ", total=" + totalBlocks );
		
		return new MediaSpaceProcessObject( mediaType, usedBlocks, freeBlocks, totalBlocks);
    }
	
}
